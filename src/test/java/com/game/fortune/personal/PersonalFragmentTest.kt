/*
 * Walks the personal settings page opened from the home's account header. It covers the nickname
 * and version label, the sound switch, the language popup, the mailbox and delete-account pages,
 * and finally logout. Each action is checked by what it leaves behind: saved config, a popup that
 * is showing, or the next intent queued on the application shadow. Logout goes through a confirm
 * dialog and must end the session both on the server and on the device.
 */
package com.game.fortune.personal

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.game.common.MediaPlayerManager
import com.game.common.config.Config
import com.game.common.language.LanguagePopupWindow
import com.game.fortune.R
import com.game.fortune.login.LoginActivity
import com.game.fortune.mailbox.MailboxFragment
import com.game.fortune.web.WebActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stub.ServerRule
import stub.nextPage
import stub.openMain
import stub.signedIn
import stub.tap
import stub.waitFor
import stub.waitForStart

/** J23: the personal settings, opened from the home's account header (cash mode) */
@RunWith(RobolectricTestRunner::class)
class PersonalFragmentTest {
    @get:Rule
    val rule = ServerRule()

    /**
     * A getter, so each use reads the current application's shadow.
     */
    private val app get() = shadowOf(RuntimeEnvironment.getApplication())

    @Test
    fun accountHeaderOpensTheSettingsAndLogsOut() {
        val user = rule.signedIn()
        val main = openMain().get()
        tap(main.findViewById(R.id.home_user_info_container))
        val page = nextPage(PersonalFragment::class.java).get()
        val nick = page.findViewById<TextView>(R.id.personal_user_nick)
        // The nickname arrives from the server after the page opens.
        waitFor { nick.text == user.nickname }
        // The version label joins the version name with the app source.
        assertEquals("V 1.8 (${unnamed.AppSettings.appSource})", page.findViewById<TextView>(R.id.personal_app_version).text)

        // The sound switch: saved, and the music follows
        page.findViewById<SwitchCompat>(R.id.personal_action_sound).performClick()
        // One tap leaves sound off in the saved config, and the music player follows that setting.
        assertFalse(Config.instance.isSoundOn())
        assertFalse(MediaPlayerManager.isMusicEnabled)

        page.findViewById<View>(R.id.personal_action_language).performClick()
        assertTrue(app.latestPopupWindow is LanguagePopupWindow && app.latestPopupWindow.isShowing)
        app.latestPopupWindow.dismiss()

        page.findViewById<View>(R.id.personal_action_message).performClick()
        assertEquals(MailboxFragment::class.java, app.nextStartedActivity.getSerializableExtra("com.fortune.extra.pageClass"))
        page.findViewById<View>(R.id.personal_action_delete).performClick()
        val delete = app.nextStartedActivity
        assertEquals(WebActivity::class.java.name, delete.component!!.className)
        // The delete page is a WebActivity whose extras carry the delete-account page with the
        // player's id.
        assertTrue(delete.extras.toString().contains("/deleteAccount/sf1/deleteAccount.html?uid=${user.userId}"))

        page.findViewById<View>(R.id.personal_action_logout).performClick()
        // The logout button only opens a confirm dialog; tapping its positive button is what logs
        // out.
        ShadowDialog.getLatestDialog().findViewById<View>(com.game.common.R.id.dialog_custom_button_positive).performClick()
        waitForStart { it.component!!.className == LoginActivity::class.java.name }
        // Only the sign-in screen is left: the home has closed too
        assertTrue(page.isFinishing && main.isFinishing)
        // Logout tells the server exactly once and clears the access token.
        assertEquals(1, rule.server.calls("/userInfo/exitSF1.sf1").size)
        assertFalse(Config.instance.hasAccessToken())
    }
}
