/*
 * Covers the profile page reached from the personal settings. It tests the avatar, the nickname,
 * phone binding and Google linking, the password and switch-account entries, an avatar picked too
 * late, and emulator mode, where edits stay on the device. Each edit page is opened for a result.
 * result runs that page by hand, since the shadow only queues the started intent, and then hands
 * its result back to the profile. The server's copy of the user is checked after each step, and in
 * emulator mode the server calls are checked to be absent.
 */
package com.game.fortune.profile

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.game.common.config.Config
import com.game.fortune.DataHolder
import com.game.fortune.R
import com.game.fortune.container.ContainerTranslucentActivity
import com.game.fortune.container.ContainerActivity
import com.game.fortune.login.LoginActivity
import com.game.fortune.password.PasswordFragment
import com.google.android.gms.auth.api.signin.GoogleSignIn
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stub.AccountRoutes
import stub.ServerRule
import stub.nextPage
import stub.nextScreen
import stub.open
import stub.signedIn
import stub.waitFor
import unnamed.UserInfo

/** J24: the profile, from the personal page's settings */
@RunWith(RobolectricTestRunner::class)
class ProfileFragmentTest {
    @get:Rule
    val rule = ServerRule()

    /**
     * A getter, so each use reads the current application's shadow.
     */
    private val app get() = shadowOf(RuntimeEnvironment.getApplication())

    /** Runs the page [from] opened for a result through [use], then hands its result back */
    private fun result(from: Activity, use: (Activity) -> Unit) {
        // The edit page starts after the click, so this waits until its intent is queued.
        waitFor { app.peekNextStartedActivity() != null }
        val started = app.nextStartedActivity
        val page = open(started)
        use(page)
        // Waits for the page to finish, at which point its result code and data are final.
        waitFor(Duration.ofMillis(100)) { page.isFinishing }
        // Hands the page's result code and data to the profile, as the system does for a page
        // started for a result.
        shadowOf(from).receiveResult(started, shadowOf(page).resultCode, shadowOf(page).resultIntent)
    }

    @Test
    fun avatarNicknameMobileAndGoogleAreSetAndThePasswordAndAccountPagesOpen() {
        val user = rule.signedIn()
        // The personal page opens first, and its settings button then opens the profile.
        ContainerActivity.startPersonal(RuntimeEnvironment.getApplication())
        nextScreen()!!.findViewById<View>(R.id.personal_action_settings).performClick()
        val profile = nextScreen()!!
        val shown = { id: Int -> profile.findViewById<TextView>(id).text.toString() }

        profile.findViewById<View>(R.id.profile_avatar_card).performClick()
        result(profile) { page ->
            val list = page.findViewById<RecyclerView>(R.id.modify_avatar_list)
            // The avatar list holds six choices, and the first of them matches key "1" in the
            // server's avatars.
            assertEquals(6, list.adapter!!.itemCount)
            list.getChildAt(0).performClick()
        }
        waitFor { user.avatar == AccountRoutes.avatars(rule.server)["1"] }

        profile.findViewById<View>(R.id.profile_nickname_card).performClick()
        result(profile) { page ->
            page.findViewById<EditText>(R.id.modify_nickname_input).setText("Lucky")
            page.findViewById<View>(R.id.modify_nickname_submit).performClick()
        }
        // The new nickname is saved on the server and shown on the profile.
        waitFor { user.nickname == "Lucky" && shown(R.id.profile_nickname) == "Lucky" }

        profile.findViewById<View>(R.id.profile_phone_number_card).performClick()
        result(profile) { page ->
            page.findViewById<EditText>(R.id.bind_phone_input).setText("03001234567")
            page.findViewById<View>(R.id.bind_sms_action).performClick()
            // The code is stored under the number without its leading 0.
            waitFor { rule.server.smsCodes["3001234567"] != null }
            page.findViewById<EditText>(R.id.bind_sms_input).setText(rule.server.smsCodes["3001234567"])
            page.findViewById<EditText>(R.id.bind_password_input).setText("abc123")
            page.findViewById<View>(R.id.bind_action_submit).performClick()
        }
        waitFor { shown(R.id.profile_phone_number) == "3001234567" }
        // Binding the number also sets the password typed with it.
        assertEquals("abc123", user.password)
        assertFalse("a bound number is not bound again", profile.findViewById<View>(R.id.profile_phone_number_card).isEnabled)

        profile.findViewById<View>(R.id.profile_google_card).performClick()
        // The sign-in service hands back the device's account
        val asked = app.nextStartedActivity
        // The sign-in activity is not run. It is answered directly with the result built for it,
        // which carries the device's account.
        shadowOf(profile).receiveResult(asked, Activity.RESULT_OK, GoogleSignIn.answer(asked))
        waitFor { shown(R.id.profile_google_account) == GoogleSignIn.deviceAccountEmail }
        assertEquals(GoogleSignIn.deviceAccountId, user.googleUid)

        profile.findViewById<View>(R.id.profile_password_card).performClick()
        val password = app.nextStartedActivity
        assertEquals(PasswordFragment::class.java, password.getSerializableExtra("com.fortune.extra.pageClass"))
        // Password type 1, the same type used for the signed-in reset.
        assertEquals(1, password.getIntExtra("com.fortune.extra.password_type", 0))
        profile.findViewById<View>(R.id.profile_switch_card).performClick()
        val switch = app.nextStartedActivity
        assertEquals(LoginActivity::class.java.name, switch.component!!.className)
        // Switching account opens the sign-in screen with the switch_account flag set.
        assertTrue(switch.getBooleanExtra("com.fortune.extra.switch_account", false))
    }

    @Test
    fun anAvatarPickedAsThePageClosesIsDropped() {
        val user = rule.signedIn()
        DataHolder.userInfo = UserInfo(user.userId)
        ContainerTranslucentActivity.startProfile(RuntimeEnvironment.getApplication())
        nextScreen()!!.findViewById<View>(R.id.profile_avatar_card).performClick()
        waitFor { app.peekNextStartedActivity() != null }
        // nextPage returns the controller, so the page can be torn down by hand.
        val page = nextPage()
        page.get().findViewById<RecyclerView>(R.id.modify_avatar_list).getChildAt(0).performClick()
        // The page is destroyed right after the pick, before the looper runs the pick's work.
        page.pause().stop().destroy()
        // Gives delayed work a second to run; none of it may send the avatar.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(rule.server.calls("/userInfo/updateSF1Avatar.sf1").isEmpty())
    }

    @Test
    fun emulatorModeKeepsAvatarAndNicknameOnTheDeviceAndRefusesTheAccountPages() {
        val user = rule.signedIn()
        // Config.instance outlives a single test, so the finally block resets the flag.
        Config.instance.isEmulatorFlag = true
        try {
            Config.instance.updateRsState(0)
            // as the home screen leaves it in this mode
            DataHolder.userInfo = UserInfo(user.userId)
            ContainerTranslucentActivity.startProfile(RuntimeEnvironment.getApplication())
            val profile = nextScreen()!!
            // In this mode the phone and Google cards are hidden.
            assertEquals(View.GONE, profile.findViewById<View>(R.id.profile_phone_number_card).visibility)
            assertEquals(View.GONE, profile.findViewById<View>(R.id.profile_google_card).visibility)

            profile.findViewById<View>(R.id.profile_avatar_card).performClick()
            result(profile) { it.findViewById<RecyclerView>(R.id.modify_avatar_list).getChildAt(0).performClick() }
            profile.findViewById<View>(R.id.profile_nickname_card).performClick()
            result(profile) { page ->
                page.findViewById<EditText>(R.id.modify_nickname_input).setText("Local")
                page.findViewById<View>(R.id.modify_nickname_submit).performClick()
            }
            val prefs = Config.instance.preferences
            // The avatar and nickname are saved only in preferences, under the local avatar and
            // name keys, and the profile shows the local name.
            assertEquals(AccountRoutes.avatars(rule.server)["1"], prefs.getString("com.fortune.key.user_local_avatar", null))
            assertEquals("Local", prefs.getString("com.fortune.key.user_local_name", null))
            assertEquals("Local", profile.findViewById<TextView>(R.id.profile_nickname).text)
            assertTrue(rule.server.calls("/userInfo/updateSF1Avatar.sf1").isEmpty() && rule.server.calls("/userInfo/updateSF1Nickname.sf1").isEmpty())

            profile.findViewById<View>(R.id.profile_password_card).performClick()
            // The password page is refused: nothing starts, and a toast asks the player to
            // register.
            assertNull(app.peekNextStartedActivity())
            assertEquals(profile.getString(R.string.profile_register_tips), ShadowToast.getTextOfLatestToast())
        } finally {
            // Reset, so that later tests do not run in emulator mode.
            Config.instance.isEmulatorFlag = false
        }
    }
}
