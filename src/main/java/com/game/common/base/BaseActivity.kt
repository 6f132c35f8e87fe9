/*
 * An abstract activity that runs a fixed startup order for every page: the language-wrapped base
 * context, then `beforeSuper`, `init`, `handleIntent`, the immersion bar, the content layout, the
 * toolbar and `initViews`. If any step throws, the page restarts once and finishes on a second
 * failure. The toolbar is laid over the content, and the first child of the content frame gets a
 * top margin equal to the toolbar's height. `loadData` runs once the page is resumed and again on
 * a status-layout retry. A language-switch event restarts the page.
 */
package com.game.common.base

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.withResumed
import com.game.common.R
import com.game.common.extension.hideKeyboard
import com.game.common.extension.restartActivity
import com.game.common.language.LanguageManager
import com.game.common.statuslayout.StatusLayoutManager
import com.game.common.statuslayout.StatusViews
import com.gyf.immersionbar.ImmersionBar
import com.jeremyliao.liveeventbus.LiveEventBus
import kotlinx.coroutines.launch
import unnamed.ActivityContract
import unnamed.AppLogger
import unnamed.BarConfig
import unnamed.OnRetryListener
import unnamed.ToolbarUtils
import unnamed.ViewClickUtils

abstract class BaseActivity : AppCompatActivity(), ActivityContract, OnRetryListener {
    /**
     * Set to this at the start of `onCreate`. Being lateinit, any read before that throws, and
     * `uiManager` depends on it.
     */
    lateinit var activity: BaseActivity

    var isActivityResumed: Boolean = false

    lateinit var lifecycleOwner: LifecycleOwner

    /**
     * Assigned only after `initToolBar`, so `getContentView`, `getRootView` and
     * `createStatusLayoutManager` throw if called earlier in `onCreate`.
     */
    private lateinit var rootView: View

    /**
     * Built on first access, which must come after `activity` is set. The provider hands
     * status-layout creation back to `createStatusLayoutManager`, so subclasses can override it.
     */
    val uiManager: UIManager by lazy {
        UIManager(activity).apply {
            setStatusLayoutProvider { this@BaseActivity.createStatusLayoutManager() }
        }
    }

    /**
     * Built on first read, so `initImmersionConfig` adjusts the defaults before `initImmersionBar`
     * reads them.
     */
    val immersionConfig: BarConfig by lazy {
        BarConfig().also { initImmersionConfig(it) }
    }

    /**
     * If a subclass sets this before `initToolBar`, no overlay is inflated and this toolbar is
     * used instead.
     */
    var toolbar: Toolbar? = null

    /**
     * Passing the content frame as parent with `attachToRoot` false only gives the layout params;
     * the caller adds the view. The toolbar height is forced to the `actionBarSize` dimension.
     */
    private fun generateToolbarContainer(): ViewGroup {
        val toolbarLayout = layoutInflater.inflate(
            R.layout.layout_toolbar,
            findViewById(android.R.id.content),
            false
        )

        val toolbarView = toolbarLayout.findViewById<View>(R.id.toolbar)
        val layoutParams = toolbarView.layoutParams
        layoutParams.height = toolbarLayout.context.resources.getDimensionPixelSize(R.dimen.actionBarSize)
        toolbarView.layoutParams = layoutParams

        return toolbarLayout as ViewGroup
    }

    /**
     * The theme wrapper copies the language context's configuration into any override
     * configuration (see `LanguageContextWrapper`).
     */
    public override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(
            LanguageContextWrapper(
                LanguageManager.wrapContext(newBase),
                R.style.Theme_AppCompat_Empty
            )
        )
    }

    /**
     * Uses `rootView` as content, so it is valid only after `onCreate` has set it; retry taps come
     * back to `onRetryAction`.
     */
    override fun createStatusLayoutManager(): StatusLayoutManager {
        return StatusViews.create(activity)
            .setContentLayout(getContentView())
            .setRetryListener(this)
            .build()
    }

    override fun getContentView(): View = rootView

    override fun getRootView(): View = rootView

    override fun getContext(): Context = activity

    open fun initImmersionBar() {
        // The colour resource in the config is resolved through the application context.
        ImmersionBar.with(activity)
            .barColorInt(ContextCompat.getColor(application, immersionConfig.windowBackgroundColor))
            .fullScreen(immersionConfig.fullScreen)
            .navigationBarDarkIcon(immersionConfig.navigationBarDarkIcon)
            .fitsSystemWindows(immersionConfig.fitsWindows)
            .statusBarDarkFont(immersionConfig.statusBarDarkFont)
            .hideBar(immersionConfig.barHide)
            .init()
    }

    open fun initToolBar() {
        // Skipped when a toolbar already exists or the page hides it.
        if (toolbar == null && !hideToolbar()) {
            val overlayContainer = generateToolbarContainer()
            addContentView(overlayContainer, ToolbarUtils.createMatchWidthLayoutParams())
            // Push the page content below the toolbar overlay once its height is known
            if (ViewCompat.isLaidOut(overlayContainer) && !overlayContainer.isLayoutRequested) {
                overlayContainer.parent.let { parent ->
                    (parent as? ViewGroup)?.getChildAt(0)?.let { pageView ->
                        (pageView.layoutParams as? ViewGroup.MarginLayoutParams)?.let { mp ->
                            mp.topMargin = overlayContainer.measuredHeight
                        }
                    }
                }
            } else {
                // A view just added is normally not yet laid out, so the margin is set by the
                // listener after its first layout.
                overlayContainer.addOnLayoutChangeListener(TopMarginLayoutListener(overlayContainer))
            }
            // Searches the whole window, so it returns the first view with this id, normally the
            // overlay's toolbar.
            toolbar = findViewById(R.id.toolbar)
        }

        toolbar?.let { toolbar ->
            ViewClickUtils.setupToolbar(toolbar)
            // From here on, the same setup applies whether the toolbar came from the overlay or
            // from a subclass.
            setSupportActionBar(toolbar)

            supportActionBar?.let { actionBar ->
                ToolbarUtils.configureActionBar(
                    actionBar = actionBar,
                    hideElements = hideHomeUp(),
                    isTransparent = hideToolbar()
                )
            }

            if (!hideHomeUp()) {
                ToolbarUtils.setNavigationIconOrBack(
                    toolbar,
                    navigationIcon()
                )
            }

            ToolbarUtils.setTitle(toolbar, title())
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        activity = this
        lifecycleOwner = this
        // `beforeSuper` runs before `super.onCreate`, for work that must precede it.
        try {
            beforeSuper()
            super.onCreate(savedInstanceState)

            init(savedInstanceState)

            intent?.let { handleIntent(intent) }

            initImmersionBar()
            // Runs after `initImmersionBar`, so the bar settings are applied before the content
            // exists.
            setContentView(getContentLayoutId())

            initToolBar()
            // The content frame, which also holds the toolbar overlay, is what `initViews` and the
            // status layout receive.
            rootView = findViewById(android.R.id.content)

            initViews(rootView)
        } catch (e: Exception) {
            AppLogger.tag("BaseActivity").error("The page failed to start", e)
            // A page that fails again once restarted closes, rather than restarting for ever
            if (intent.getBooleanExtra("com.fortune.extra.restarted", false)) {
                finish()
                return
            }
            intent.putExtra("com.fortune.extra.restarted", true)
            restartActivity()
            return
        }

        val owner = lifecycleOwner
        // `withResumed` suspends until the lifecycle is at least resumed, then runs `loadData`
        // once. The launch is cancelled if the page is destroyed first.
        owner.lifecycleScope.launch {
            owner.withResumed {
                loadData()
            }
        }

        if (observeLanguage()) {
            LiveEventBus.get<Any>("com.fortune.action.switch_language")
                .observe(lifecycleOwner) {
                    restartActivity()
                }
        }

        initLiveEventBus()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // A value of 0 means the page has no menu.
        if (getMenuRes() != 0) {
            menuInflater.inflate(getMenuRes(), menu)
        }
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Final, so subclasses handle items through `onMenuItemSelected`. Home calls `onBackClick` and
     * still passes the item to super, and an item id of 0 goes straight to super.
     */
    final override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                onBackClick()
                super.onOptionsItemSelected(item)
            }

            0 -> super.onOptionsItemSelected(item)
            else -> onMenuItemSelected(item, item.itemId)
        }
    }

    public override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent, so later `intent` reads and the restart flag see the new
        // one.
        setIntent(intent)
        handleIntent(intent)
    }

    override fun onRetryAction(view: View) {
        // Retry calls `loadData` directly, not through the resumed wait used at startup.
        uiManager.showLoading()
        loadData()
    }

    open fun handleIntent(intent: Intent) {}

    /**
     * The default returns true, marking every other item as handled.
     */
    open fun onMenuItemSelected(item: MenuItem, itemId: Int): Boolean {
        return true
    }

    public override fun onDestroy() {
        super.onDestroy()
        // Reading `uiManager` here builds it if it was never used.
        uiManager.release()

        activity.hideKeyboard()
    }

    open fun init(savedInstanceState: Bundle?) {}

    open fun initLiveEventBus() {
    }

    @Deprecated("Deprecated in Java", ReplaceWith("onBackClick()"))
    final override fun onBackPressed() {
        onBackClick()
    }

    open fun initImmersionConfig(config: BarConfig) {
    }

    override fun loadData() {
    }

    public override fun onResume() {
        // The flag is set before `super.onResume` and cleared before `super.onPause`.
        isActivityResumed = true
        super.onResume()
        AppLogger.tag("BaseActivity").info(javaClass.name)
    }

    public override fun onPause() {
        isActivityResumed = false
        super.onPause()
    }

    open fun beforeSuper() {}

    @Suppress("DEPRECATION")
    open fun onBackClick() {
        super.onBackPressed()
    }

    open fun hideHomeUp(): Boolean = false

    open fun isInGame(): Boolean = false

    open fun observeLanguage(): Boolean = true

    /**
     * True also stops the overlay from being inflated, and it marks a subclass-supplied toolbar as
     * transparent.
     */
    open fun hideToolbar(): Boolean = false

    open fun title(): CharSequence? = null

    open fun getMenuRes(): Int = 0

    open fun navigationIcon(): Int = 0
}
