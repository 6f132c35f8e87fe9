/*
 * Hosts a WebFragment for either an ordinary web page or a full-screen web game, configured from
 * intent extras read in handleIntent. In game mode it hides the bars and toolbar and shows a
 * loading view from initViews. It dismisses that view when the game_load_finished event arrives,
 * cancels it in onDestroy, and turns back presses into an exit dialog. The companion starters
 * build the intents: page mode carries a title and URL, and game mode carries game details with
 * title and toolbar disabled.
 */
package com.game.fortune.web

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.game.common.base.BaseActivity
import com.game.common.extension.addFragment
import com.game.fortune.R
import com.game.fortune.games.GameHelper
import com.gyf.immersionbar.BarHide
import com.jeremyliao.liveeventbus.LiveEventBus
import unnamed.BarConfig
import unnamed.GameDetail

open class WebActivity : BaseActivity() {
    override fun getContentLayoutId(): Int {
        return R.layout.activity_web
    }

    private val webGameControl by lazy {
        WebGameControl(activity)
    }
    private lateinit var webFragment: WebFragment
    private var pageTitle: CharSequence? = null
    private var isWebGame: Boolean = false
    private var showTitle: Boolean = true
    private var showToolbar: Boolean = true

    /**
     * Reads isWebGame, so it matches the intent only if handleIntent has already run. Games get
     * hidden bars and no system window fitting.
     */
    override fun initImmersionConfig(config: BarConfig) {
        config.run {
            statusBarDarkFont = isWebGame
            fitsWindows = !isWebGame
            barHide = if (isWebGame) BarHide.FLAG_HIDE_BAR else BarHide.FLAG_SHOW_BAR
        }
        super.initImmersionConfig(config)
    }

    override fun initLiveEventBus() {
        super.initLiveEventBus()
        // CustomWebViewClient posts this event on every page finish, so it can arrive several
        // times; it acts only in game mode.
        LiveEventBus.get<Any>("com.fortune.action.game_load_finished").observe(lifecycleOwner) {
            if (isWebGame) {
                webGameControl.resumeLoading()
            }
        }
    }

    override fun initViews(rootView: View) {
        val arguments = intent?.extras ?: Bundle()
        // Writes the parsed flag back, so the fragment sees false even when the extra was absent.
        arguments.putBoolean("com.fortune.extra.webGame", isWebGame)
        webFragment = WebFragment.newInstance(arguments)
        supportFragmentManager.addFragment(R.id.web_container, webFragment)
        if (isWebGame) {
            webGameControl.postShowLoadingView()
        }
    }

    override fun handleIntent(intent: Intent) {
        super.handleIntent(intent)
        pageTitle = intent.getCharSequenceExtra("com.fortune.extra.pageTitle")
        isWebGame = intent.getBooleanExtra("com.fortune.extra.webGame", false)
        showTitle = intent.getBooleanExtra("com.fortune.extra.showTitle", true)
        showToolbar = intent.getBooleanExtra("com.fortune.extra.showToolbar", true)
    }

    override fun title(): CharSequence? {
        // With showTitle off, the title is hidden even if one was supplied.
        return if (showTitle) pageTitle else null
    }

    override fun hideToolbar(): Boolean {
        return !showToolbar
    }

    override fun isInGame(): Boolean {
        return isWebGame
    }

    override fun onBackClick() {
        if (isWebGame) {
            GameHelper.showExitDialog(activity)
        } else {
            super.onBackClick()
        }
    }

    override fun observeLanguage(): Boolean {
        return false
    }

    override fun onDestroy() {
        super.onDestroy()
        if (isWebGame) {
            webGameControl.cancelLoading()
        }
    }

    companion object {
        fun startWithUrl(context: Context, url: String?) {
            startWithTitleAndUrl(context, null, url)
        }

        fun startWithTitleAndUrl(context: Context, title: String?, webUrl: String?) {
            val intent = Intent(context, WebActivity::class.java)
            intent.putExtra("com.fortune.extra.pageTitle", title)
            intent.putExtra("com.fortune.extra.webUrl", webUrl)
            // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent, null)
        }

        fun startGame(context: Context, game: GameDetail?) {
            val intent = Intent(context, WebActivity::class.java)
            // A null game still opens game mode, with every game extra null.
            intent.putExtra("com.fortune.extra.game_id", game?.gameId)
            intent.putExtra("com.fortune.extra.game_name", game?.gameName)
            intent.putExtra("com.fortune.extra.webUrl", game?.gameUrl)
            intent.putExtra("com.fortune.extra.webHtml", game?.htmlValue)
            intent.putExtra("com.fortune.extra.webGame", true)
            // Games always run without a title or toolbar, overriding the true defaults that
            // handleIntent would otherwise apply.
            intent.putExtra("com.fortune.extra.showTitle", false)
            intent.putExtra("com.fortune.extra.showToolbar", false)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent, null)
        }
    }
}
