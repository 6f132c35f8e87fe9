/*
 * Drives LoginActivity under Robolectric against the rule's server through each way in: guest
 * sign-in, which needs the phone-state permission and sends the stored invite code; phone and
 * password; Google sign-in; and the terms links. Sign-ins that go through the splash screen first
 * reach LoginActivity as the next started activity. Success is read from the server's user records
 * and from Config, failure from toasts and dialogs, and awaitHome confirms that MainActivity was
 * started.
 */
package com.game.fortune.login

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Looper
import android.text.Spanned
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.game.common.config.Config
import com.game.fortune.R
import com.game.fortune.container.ContainerTranslucentActivity
import com.game.fortune.main.MainActivity
import com.game.fortune.splash.SplashActivity
import com.game.fortune.web.WebActivity
import com.google.android.gms.auth.api.signin.GoogleSignIn
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import stub.ServerRule
import stub.nextScreen
import stub.texts
import stub.waitFor
import unnamed.Encoder
import unnamed.ProtocolSpan

/** J2-J4: the sign-in screen (guest, phone and password, Google) and its terms links */
@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    @get:Rule
    val rule = ServerRule()

    private val app get() = shadowOf(RuntimeEnvironment.getApplication())

    /**
     * setup takes the activity through create, start and resume, so its views and listeners are
     * ready.
     */
    private fun open(): LoginActivity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()

    private fun allowPhoneState() = app.grantPermissions(Manifest.permission.READ_PHONE_STATE)

    private fun awaitHome() {
        // Waits until some activity has been started, then takes it off the queue and checks that
        // it is MainActivity.
        waitFor(Duration.ofMillis(100)) { app.peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, app.nextStartedActivity.component!!.className)
    }

    /** A tap a moment after the last one (taps that come too fast are dropped) */
    private fun tap(view: View) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        view.performClick()
    }

    private fun LoginActivity.signInByPhone(phone: String, password: String) {
        findViewById<View>(R.id.login_action_phone).performClick()
        findViewById<EditText>(R.id.login_phone_input).setText(phone)
        findViewById<EditText>(R.id.login_password_input).setText(password)
        tap(findViewById(R.id.login_submit))
    }

    /** Taps the guest button; the sign-in asks for the phone permission, answered with [result] */
    private fun guestSignIn(result: Int): LoginActivity {
        val login = open()
        // No server address is known yet: the tap fetches the domain config, then taps again
        login.findViewById<View>(R.id.login_type_guest).performClick()
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        waitFor { shadowOf(login).lastRequestedPermission != null }
        val asked = shadowOf(login).lastRequestedPermission
        // Anything started so far is cleared, so awaitHome sees only what the permission answer
        // starts.
        app.clearNextStartedActivities()
        // A grant is also recorded in the shadow, so any later permission check agrees with the
        // answer.
        if (result == PackageManager.PERMISSION_GRANTED) allowPhoneState()
        login.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(result))
        // Idling the main looper runs whatever the answer posted before the caller inspects the
        // screen.
        shadowOf(Looper.getMainLooper()).idle()
        return login
    }

    @Test
    fun guestSignsInWithTheInviteCodeAndOpensHome() {
        // The invite code is stored under the same key InstallReferrerHelper writes, and the guest
        // sign-in must pass it on.
        Config.instance.preferences.edit().putString("com.fortune.key.invite_code", "AB12").commit()
        guestSignIn(PackageManager.PERMISSION_GRANTED)
        awaitHome()

        val user = rule.server.users.values.single()
        assertEquals("AB12", user.inviteCode)
        assertEquals(user.accessToken, Config.instance.accessToken)
        // The login request carries the AppsFlyer ID in its params header. With no install
        // referrer saved, gpParams is an empty JSON object.
        val sent = rule.server.calls("/visitor/visitorSF1Login.sf1").single()
        assertTrue(sent.header("params")!!, sent.header("params")!!.contains("appsflyerUID"))
        assertEquals("{}", sent.header("gpParams"))
    }

    @Test
    fun guestSignInNeedsThePhonePermission() {
        val login = guestSignIn(PackageManager.PERMISSION_DENIED)
        // A denied permission shows a dialog with the reason and sends no login request.
        assertTrue(texts(ShadowDialog.getLatestDialog().window!!.decorView).contains(login.getString(R.string.permission_request_reason)))
        assertTrue(rule.server.calls("/visitor/visitorSF1Login.sf1").isEmpty())
    }

    @Test
    fun phoneAndPasswordSignIn() {
        // The number typed later has a leading zero that this stored mobile lacks, and the sign-in
        // still finds this player.
        val user = rule.server.newUser().apply {
            mobile = "3001234567"
            password = "abc123"
        }
        allowPhoneState()
        // The flow enters through SplashActivity, which then starts LoginActivity, as a launch
        // does.
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        waitFor(Duration.ofMillis(100)) { app.peekNextStartedActivity() != null }
        (nextScreen() as LoginActivity).signInByPhone("03001234567", "abc123")
        awaitHome()
        assertEquals(user.userId, Config.instance.userId)
        // The phone number is kept encoded with Encoder as typed, leading zero included.
        assertEquals(Encoder.encode("03001234567"), Config.instance.preferences.getString("com.fortune.key.login_phone", null))
    }

    @Test
    fun invalidPhoneOrPasswordIsRefusedOnTheScreen() {
        val login = open()
        // 12345 is refused as a phone number and 123456 as a password, each with its own toast,
        // and no login request is sent.
        login.signInByPhone("12345", "abc123")
        assertEquals(login.getString(R.string.input_phone_check), ShadowToast.getTextOfLatestToast())
        login.signInByPhone("03001234567", "123456")
        assertEquals(login.getString(R.string.input_password_check), ShadowToast.getTextOfLatestToast())
        assertTrue(rule.server.calls("/visitor/visitorSwitchSF1MobileAndPwdLogin.sf1").isEmpty())
    }

    @Test
    fun noPasswordOffersToSetOneAndAWrongOneIsShown() {
        // The first player has no password; the second has abc123.
        rule.server.newUser().mobile = "3001234567"
        rule.server.newUser().apply {
            mobile = "3007654321"
            password = "abc123"
        }
        allowPhoneState()
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        waitFor(Duration.ofMillis(100)) { app.peekNextStartedActivity() != null }
        val login = nextScreen() as LoginActivity

        // Signing in with a password for a player who has none brings up the set-password dialog.
        login.signInByPhone("03001234567", "abc123")
        waitFor { ShadowDialog.getLatestDialog() != null }
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(texts(dialog.window!!.decorView).contains(login.getString(R.string.login_set_password_tips)))
        // "Yes" opens the page that sets a password
        val yes = ArrayList<View>().also { dialog.window!!.decorView.findViewsWithText(it, login.getString(R.string.action_yes), View.FIND_VIEWS_WITH_TEXT) }
        yes.single().performClick()
        assertEquals(ContainerTranslucentActivity::class.java.name, app.nextStartedActivity.component!!.className)
        // reset clears the recorded dialogs, so the next wait sees only a new one.
        ShadowDialog.reset()

        login.signInByPhone("03007654321", "abc124")
        waitFor { ShadowDialog.getLatestDialog() != null }
        assertTrue(texts(ShadowDialog.getLatestDialog().window!!.decorView).contains("Wrong password"))
        // A wrong password shows the server's message and saves no token.
        assertEquals("", Config.instance.accessToken)
    }

    @Test
    fun googleSignInAsksTheSignInServiceThenTheServer() {
        allowPhoneState()
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        waitFor(Duration.ofMillis(100)) { app.peekNextStartedActivity() != null }
        val login = nextScreen() as LoginActivity
        val google = login.findViewById<View>(R.id.login_type_google)
        // The Google button becomes visible only some time after the screen opens.
        waitFor { google.visibility == View.VISIBLE }
        google.performClick()
        // The player leaves the sign-in screen: nothing is shown as failed
        shadowOf(login).receiveResult(app.nextStartedActivity, Activity.RESULT_CANCELED, null)
        assertNull(ShadowToast.getLatestToast())
        // The second attempt goes through tap, so it is not dropped as too close to the first
        // click.
        tap(google)

        // The sign-in service hands back the device's account
        val asked = app.nextStartedActivity
        // GoogleSignIn.answer builds the result intent for the request that was just started.
        shadowOf(login).receiveResult(asked, Activity.RESULT_OK, GoogleSignIn.answer(asked))
        awaitHome()
        val user = rule.server.users.values.single()
        assertEquals(GoogleSignIn.deviceAccountId, user.googleUid)
        assertEquals(GoogleSignIn.deviceAccountEmail, user.email)
        // registerType 2 is what the server records for this Google sign-in.
        assertEquals(2, user.registerType)
        assertEquals(user.userId, Config.instance.userId)
    }

    @Test
    fun termsAndPrivacyOpenTheirPages() {
        val login = open()
        val text = login.findViewById<TextView>(R.id.login_protocol).text as Spanned
        val links = text.getSpans(0, text.length, ProtocolSpan::class.java)
        // Each span is clicked in turn, and the activity it starts is taken off the queue along
        // with its URL extra.
        val pages = links.map {
            it.onClick(login.findViewById(R.id.login_protocol))
            app.nextStartedActivity.run { component!!.className to getStringExtra("com.fortune.extra.webUrl") }
        }
        assertEquals(
            listOf(
                WebActivity::class.java.name to "https://policies.example/terms-of-service",
                WebActivity::class.java.name to "https://policies.example/privacy-policy",
            ),
            pages,
        )
        // Exactly two screens were started, one per link.
        assertNull(app.nextStartedActivity)
    }
}
