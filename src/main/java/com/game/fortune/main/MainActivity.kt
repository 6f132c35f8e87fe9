/*
 * Hosts the app's main screen, where a bottom navigation bar drives a ViewPager2 of tab fragments
 * and a NavigationBarMediator keeps the two in step. handleIntent stores the menu resource that
 * initViews later inflates, so the tab set depends on the launching intent. Fragments are built
 * lazily from each menu item id and cached. Event bus messages close the screen on logout and pass
 * upgrade info to a version check. Back presses return to the first tab first, then need a second
 * press within two seconds to exit.
 */
package com.game.fortune.main

import android.content.Intent
import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.game.common.base.BaseActivity
import com.game.common.config.Config
import com.game.common.extension.setOverScrollNever
import com.game.common.extension.showToast
import com.game.fortune.R
import com.game.fortune.games.GameHelper
import com.game.fortune.main.bonus.BonusFragment
import com.game.fortune.main.gullak.GullakFragment
import com.game.fortune.main.home.HomeFragment
import com.game.fortune.main.invite.InviteAdsFragment
import com.game.fortune.main.invite.InviteFragment
import com.game.fortune.main.vip.VipFragment
import com.game.fortune.main.wallet.WalletFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.gyf.immersionbar.BarHide
import com.jeremyliao.liveeventbus.LiveEventBus
import unnamed.BarConfig
import unnamed.ForceUpdateInfo
import com.game.fortune.personal.PersonalFragment
import unnamed.NavigationBarMediator

class MainActivity: BaseActivity() {

    /**
     * Stays 0 until handleIntent stores the menu resource, and initViews inflates whatever value
     * is here.
     */
    private var menuResId: Int = 0

    private lateinit var navigationView: BottomNavigationView
    private lateinit var viewPager: ViewPager2
    /**
     * Keyed by menu item id rather than position, so a fragment is reused whenever its item is
     * asked for again.
     */
    private val fragments = mutableMapOf<Int, Fragment>()
    private lateinit var navigationBarMediator: NavigationBarMediator

    /**
     * Time of the back press that last showed the exit toast. Starting at 0 makes the first press
     * always show the toast.
     */
    private var exitStartTime: Long = 0L

    override fun getContentLayoutId(): Int = R.layout.activity_main

    override fun title(): CharSequence? = null

    override fun hideToolbar(): Boolean = true

    override fun hideHomeUp(): Boolean = true

    override fun initImmersionConfig(config: BarConfig) {
        config.navigationBarDarkIcon = false

        config.barHide = BarHide.FLAG_SHOW_BAR
        super.initImmersionConfig(config)
    }

    override fun initViews(rootView: View) {
        Config.getInstance().updateRsState(Config.getInstance().getPlayerType())

        // bottom navigation view
        val view = findViewById<BottomNavigationView>(R.id.main_navigation_view)
        view.inflateMenu(menuResId) // setup navigation menu
        navigationView = view

        val pager = findViewById<ViewPager2>(R.id.main_view_pager)
        // Matching the limit to the item count keeps every tab's page alive once created.
        pager.offscreenPageLimit = navigationView.menu.size()
        pager.adapter = object : FragmentStateAdapter(activity) {
            // The page count follows the inflated menu, so each menu item maps to one page.
            override fun getItemCount(): Int = navigationView.menu.size()

            override fun createFragment(i: Int): Fragment = generateFragment(i)
        }
        viewPager = pager

        navigationBarMediator = NavigationBarMediator(navigationView, viewPager) { nav, pag ->
            nav.itemIconTintList = null
            nav.fitsSystemWindows = false
            for (i in 0 until nav.childCount) {
                val v = nav.getChildAt(i)
                v.fitsSystemWindows = false
            }

            pag.orientation = ViewPager2.ORIENTATION_HORIZONTAL
            // Swiping is off, so pages change only through the navigation bar or the mediator.
            pag.isUserInputEnabled = false
            pag.setOverScrollNever()
        }.apply {
            this.attach()
        }

    }

    override fun initLiveEventBus() {
        super.initLiveEventBus()

        LiveEventBus.get<Any>("com.fortune.action.logout_successful")
            .observe(lifecycleOwner) {
                finish()
            }

        // A sticky observer also receives upgrade info that was posted before this activity
        // subscribed.
        LiveEventBus.get("com.fortune.action.app_upgrade", ForceUpdateInfo::class.java)
            .observeSticky(this) { info ->
                GameHelper.checkAppVersion(activity, info)
            }
    }

    override fun handleIntent(intent: Intent) {
        super.handleIntent(intent)

        // Falls back to main_bottom_navigation_menu2 when the intent carries no menu extra.
        menuResId = intent.getIntExtra("com.fortune.extra.menuRes", R.menu.main_bottom_navigation_menu2)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        if (intent.action != null) {
            // The invite action picks between the two invite items according to isRsEnabled, then
            // skips the tab-position handling below.
            if (intent.action == "${packageName}.invite") {
                navigationView.selectedItemId = if (Config.getInstance().isRsEnabled()) {
                    R.id.navigation_invite
                } else {
                    R.id.navigation_invite2
                }
                return
            }
        }

        val position = intent.getIntExtra("com.fortune.extra.tab_position", 0)
        // Selecting only on a change avoids reselecting the tab already shown. A missing extra
        // means tab 0.
        if (position != navigationBarMediator.currentPosition) {
            navigationBarMediator.selectTab(position)
        }
    }

    override fun onBackClick() {
        // 不在第一个 tab 时，切换到第一个 tab
        if (::navigationBarMediator.isInitialized && navigationBarMediator.currentPosition != 0) {
            navigationBarMediator.selectTab(0)
            return
        }

        val nowTime = System.currentTimeMillis()
        // Example: with the toast shown at 9000 ms, a press at 10500 ms gives 1500, which is not
        // over 2000, so the app exits. A press at 12000 ms gives 3000 and only shows the toast
        // again.
        if (nowTime - exitStartTime > 2000L) { // ms
            exitStartTime = System.currentTimeMillis()
            showToast(getString(R.string.exit_app_tips))
            return
        }

        super.onBackClick()
    }

    override fun onDestroy() {
        super.onDestroy()

        // The mediator exists only if initViews ran, so detach is skipped otherwise.
        if (::navigationBarMediator.isInitialized) {
            navigationBarMediator.detach()
        }
    }

    private fun generateFragment(position: Int) : Fragment {
        // Converts the pager position into the menu item id used as the cache key.
        val itemId = navigationView.menu.getItem(position).itemId
        var fragment = fragments[itemId]
        // Any item id that is not handled below throws IllegalArgumentException.
        if (fragment == null) {
            when (itemId) { // Make new fragment for new tab
                com.game.fortune.R.id.navigation_home -> fragment = HomeFragment.create()
                com.game.fortune.R.id.navigation_vip -> fragment = VipFragment.newInstance()
                com.game.fortune.R.id.navigation_invite -> fragment = InviteFragment.newInstance()
                com.game.fortune.R.id.navigation_invite2 -> fragment = InviteAdsFragment.newInstance()
                com.game.fortune.R.id.navigation_gullak -> fragment = GullakFragment.newInstance()
                com.game.fortune.R.id.navigation_wallet -> fragment = WalletFragment.newInstance()
                com.game.fortune.R.id.navigation_bonus -> fragment = BonusFragment.create()
                com.game.fortune.R.id.navigation_mine -> fragment = PersonalFragment.newInstance()
                else -> throw IllegalArgumentException("BottomNavigationView doesn't have this menu item.")
            }

            fragments[itemId] = fragment
        }

        return fragment
    }
}
