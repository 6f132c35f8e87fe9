/*
 * Drives MainActivity and the start-up path under Robolectric against the ServerRule stub. The tab
 * tests sign in and build MainActivity with a chosen bottom-menu resource. tapEachTab then clicks
 * every item and reads back which fragment class the ViewPager2 holds at that index, so each
 * mode's tab order is compared as one list. The back-press test walks the two-step exit and tears
 * the activity down to check its background work has ended. The upgrade tests set the server's
 * update answer before launching from SplashActivity, then find the UpgradeDialog among
 * Robolectric's shown dialogs.
 */
package com.game.fortune.main

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.viewpager2.widget.ViewPager2
import com.game.common.config.Config
import com.game.common.widget.UpgradeDialog
import com.game.fortune.R
import com.game.fortune.login.LoginActivity
import com.game.fortune.splash.SplashActivity
import java.time.Duration
import com.game.fortune.main.bonus.BonusFragment
import com.game.fortune.main.gullak.GullakFragment
import com.game.fortune.main.home.HomeFragment
import com.game.fortune.main.invite.InviteAdsFragment
import com.game.fortune.main.invite.InviteFragment
import com.game.fortune.main.vip.VipFragment
import com.game.fortune.main.wallet.WalletFragment
import com.game.fortune.personal.PersonalFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import androidx.work.WorkManager
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.RuntimeEnvironment
import stub.nextScreen
import stub.texts
import stub.waitFor
import unnamed.LoginResponse
import stub.ServerRule

/** J5: the bottom tabs of both modes, and back; J36: the upgrade prompt */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule
    val rule = ServerRule()

    /**
     * This is the Robolectric shadow of the test Application, used to peek at activities started
     * by the splash.
     */
    private val app get() = shadowOf(RuntimeEnvironment.getApplication())

    /**
     * Sign-in comes first, because setup() runs the whole creation at once and the screen loads
     * for the signed-in user straight away.
     */
    private fun open(menu: Int): ActivityController<MainActivity> {
        rule.signIn()
        val intent = Intent().putExtra("com.fortune.extra.menuRes", menu)
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup()
    }

    /** Taps each tab in turn: the pages that show */
    private fun MainActivity.tapEachTab(): List<Class<*>> {
        val menu = findViewById<BottomNavigationView>(R.id.main_navigation_view).menu
        // Each tab is clicked through the view carrying its item id. The looper is then idled so
        // the pager's page change and the fragment creation finish before being read.
        return (0 until menu.size()).map { i ->
            findViewById<View>(menu.getItem(i).itemId).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(i, findViewById<ViewPager2>(R.id.main_view_pager).currentItem)
            // The lookup relies on pages being tagged "f" plus their index, the tag scheme
            // ViewPager2's FragmentStateAdapter uses with default item ids.
            supportFragmentManager.findFragmentByTag("f$i")!!.javaClass
        }
    }

    @Test
    fun cashTabsOpenTheirPagesAndBackGoesToTheFirstThenExitsOnTheSecondPress() {
        val controller = open(R.menu.main_bottom_navigation_menu)
        val main = controller.get()
        val pages = listOf(HomeFragment::class.java, VipFragment::class.java, InviteFragment::class.java, GullakFragment::class.java, WalletFragment::class.java)
        assertEquals(pages, main.tapEachTab())

        // tapEachTab left the pager on the last tab, so the first back returns to page 0 instead
        // of leaving.
        @Suppress("DEPRECATION")
        main.onBackPressed()
        assertEquals(0, main.findViewById<ViewPager2>(R.id.main_view_pager).currentItem)
        // The second back, on the first page, only shows the exit tip and the activity keeps
        // running.
        @Suppress("DEPRECATION")
        main.onBackPressed()
        assertEquals(main.getString(R.string.exit_app_tips), ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
        // The third press, right after the tip, finishes the activity.
        @Suppress("DEPRECATION")
        main.onBackPressed()
        assertTrue(main.isFinishing)
        // Closing the home page lets go of the deposit socket and its pending work (WorkManager
        // outlives a test's Application: earlier tests' work shows finished)
        controller.pause().stop().destroy()
        // Every work item with this tag must be in a finished state, whether it was cancelled by
        // this teardown or left from an earlier test.
        assertTrue(WorkManager.getInstance(main).getWorkInfosByTag("WebSocketManager").get().all { it.state.isFinished })
    }

    @Test
    fun coinTabsOpenTheirPages() {
        // The stub is switched before open() signs in, and the second menu resource holds the four
        // coin tabs.
        rule.server.cashMode = false
        val main = open(R.menu.main_bottom_navigation_menu2).get()
        val pages = listOf(HomeFragment::class.java, BonusFragment::class.java, InviteAdsFragment::class.java, PersonalFragment::class.java)
        assertEquals(pages, main.tapEachTab())
    }

    /** Launches from the splash and opens the screen it leads to */
    private fun launch(): Activity {
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        // The splash chooses its destination asynchronously, so the test polls for a started
        // activity before nextScreen returns it.
        waitFor(Duration.ofMillis(100)) { app.peekNextStartedActivity() != null }
        return nextScreen()!!
    }

    private fun upgradeDialog(): Dialog {
        // The dialog appears only after the version check answers, so it is waited for. single()
        // also requires exactly one upgrade dialog.
        waitFor { ShadowDialog.getShownDialogs().any { it is UpgradeDialog } }
        return ShadowDialog.getShownDialogs().single { it is UpgradeDialog }
    }

    @Test
    fun forcedUpgradeIsPromptedOnHome() {
        val url = "${rule.server.baseUrl}/fortune-1.9.apk"
        // The content's "|" splits it into separate lines, which is why the dialog texts are
        // expected to hold "Faster games" and "Fixes" apart.
        rule.server.update = mapOf("versionName" to "1.9", "content" to "Faster games|Fixes", "isForce" to true, "url" to url)
        val user = rule.server.newUser()
        // A saved session makes the splash lead to MainActivity rather than to login.
        Config.instance.saveUserSession(LoginResponse(user.userId, user.accessToken))
        assertTrue(launch() is MainActivity)

        val dialog = upgradeDialog()
        val texts = texts(dialog.window!!.decorView)
        assertTrue(texts.toString(), texts.containsAll(listOf("New version 1.9", "Faster games", "Fixes")))
        // A forced update can't be put off
        assertFalse(dialog.findViewById<View>(R.id.dialog_upgrade_button_negative).isShown)
        // With no negative button and no cancelling, neither back, nor an outside touch, nor a
        // button can dismiss the prompt.
        assertFalse(shadowOf(dialog).isCancelable)
    }

    @Test
    fun anOptionalUpgradeCanBePutOffAndIsOfferedOnce() {
        // No session is saved here, so the splash leads to LoginActivity, as the last assertion
        // checks.
        rule.server.update = mapOf("versionName" to "1.9", "content" to "Fixes", "isForce" to false, "url" to "${rule.server.baseUrl}/fortune-1.9.apk")
        val login = launch()
        upgradeDialog().findViewById<View>(R.id.dialog_upgrade_button_negative).performClick()
        // The put-off button dismisses the only dialog that was shown.
        assertFalse(ShadowDialog.getShownDialogs().single().isShowing)

        // The same offer again (the next start of the screen) is not shown twice
        ShadowDialog.reset()
        Robolectric.buildActivity(LoginActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(ShadowDialog.getLatestDialog())
        assertTrue(login is LoginActivity)
    }
}
