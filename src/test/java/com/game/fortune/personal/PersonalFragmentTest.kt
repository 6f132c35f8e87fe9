package com.game.fortune.personal

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.game.common.MediaPlayerManager
import com.game.common.config.Config
import com.game.common.language.LanguagePopupWindow
import com.game.fortune.R
import com.game.fortune.container.ContainerActivity
import com.game.fortune.login.LoginActivity
import com.game.fortune.mailbox.MailboxFragment
import com.game.fortune.main.MainActivity
import com.game.fortune.web.WebActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stub.ServerRule
import stub.signedIn
import stub.waitFor

/** J23: the personal settings of the mine tab (coin mode) */
@RunWith(RobolectricTestRunner::class)
class PersonalFragmentTest {
    @get:Rule
    val rule = ServerRule(cashMode = false)

    private val app get() = shadowOf(RuntimeEnvironment.getApplication())

    @Test
    fun mineTabShowsTheSettingsAndLogsOut() {
        val user = rule.signedIn()
        val main = Robolectric.buildActivity(
            MainActivity::class.java,
            Intent().putExtra("com.fortune.extra.menuRes", R.menu.main_bottom_navigation_menu2)
        ).setup().get()
        main.findViewById<BottomNavigationView>(R.id.main_navigation_view).selectedItemId = R.id.navigation_mine
        val nick = main.findViewById<TextView>(R.id.personal_user_nick)
        waitFor { nick.text == user.nickname }
        assertEquals("V 1.8 (${unnamed.AppConfig2.userId})", main.findViewById<TextView>(R.id.personal_app_version).text)

        // The sound switch: saved, and the music follows
        main.findViewById<SwitchCompat>(R.id.personal_action_sound).performClick()
        assertFalse(Config.instance.isSoundOn())
        assertFalse(MediaPlayerManager.isMusicEnabled)

        main.findViewById<View>(R.id.personal_action_language).performClick()
        assertTrue(app.latestPopupWindow is LanguagePopupWindow && app.latestPopupWindow.isShowing)
        app.latestPopupWindow.dismiss()

        main.findViewById<View>(R.id.personal_action_message).performClick()
        assertEquals(MailboxFragment::class.java, app.nextStartedActivity.getSerializableExtra("com.fortune.extra.pageClass"))
        main.findViewById<View>(R.id.personal_action_delete).performClick()
        val delete = app.nextStartedActivity
        assertEquals(WebActivity::class.java.name, delete.component!!.className)
        assertTrue(delete.extras.toString().contains("/deleteAccount/sf1/deleteAccount.html?uid=${user.userId}"))

        main.findViewById<View>(R.id.personal_action_logout).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(com.game.common.R.id.dialog_custom_button_positive).performClick()
        waitFor { app.peekNextStartedActivity() != null }
        assertEquals(LoginActivity::class.java.name, app.nextStartedActivity.component!!.className)
        assertEquals(1, rule.server.calls("/userInfo/exitSF1.sf1").size)
        assertFalse(Config.instance.hasAccessToken())
    }
}
