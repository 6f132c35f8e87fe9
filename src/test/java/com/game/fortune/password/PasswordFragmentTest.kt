/*
 * Covers the password page in both its uses: resetting a forgotten password from the sign-in
 * screen, and resetting from a signed-in session, which also signs the player out. Both send an
 * SMS code, which the test server keeps under the number without its leading 0, and then submit
 * that code with the new password. Afterwards the server's copy of the user holds the new password
 * and the used code is gone. The first test also walks the failures in order: first a wrong code
 * the server rejects, then a password the page itself refuses.
 */
package com.game.fortune.password

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.game.common.R as CommonR
import com.game.common.config.Config
import com.game.fortune.DataHolder
import com.game.fortune.R
import com.game.fortune.container.ContainerTranslucentActivity
import com.game.fortune.login.LoginActivity
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stub.ServerRule
import stub.launched
import stub.nextPage
import stub.nextScreen
import stub.openMain
import stub.signedIn
import stub.waitFor
import stub.waitForStart

/** J22: a forgotten password is set again with an SMS code, from the sign-in screen */
@RunWith(RobolectricTestRunner::class)
class PasswordFragmentTest {
    @get:Rule
    val rule = ServerRule()

    @Test
    fun forgottenPasswordIsSetWithTheSmsCode() {
        val user = rule.server.newUser().apply { mobile = "3001234567"; password = "abc123" }
        rule.launched()
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<View>(R.id.login_forget_password).performClick()
        // The forgot-password link opens the password page as the next screen.
        val page = nextScreen()!!
        val text = { id: Int, value: String -> page.findViewById<EditText>(id).setText(value) }
        val submit = {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
            page.findViewById<View>(R.id.password_action_submit).performClick()
        }
        assertEquals(page.getString(R.string.password_action_forget), page.findViewById<TextView>(R.id.password_action_title).text)

        text(R.id.password_phone_input, "03001234567")
        val sms = page.findViewById<TextView>(R.id.password_sms_action)
        sms.performClick()
        waitFor { !sms.isEnabled }
        // The code button disables itself and starts its count-down at 60.
        assertEquals(page.getString(R.string.count_down).format(60L), sms.text)
        // The number was typed as 03001234567, yet the code is stored under 3001234567.
        val code = rule.server.smsCodes.getValue("3001234567")

        text(R.id.password_password_input, "abc456")
        // Picks a code that surely differs from the one sent, so the server rejects it.
        text(R.id.password_sms_input, if (code == "111111") "222222" else "111111")
        submit()
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        // The server's rejection arrives as a dialog that mentions the verification code, and it
        // is dismissed before going on.
        assertTrue(ShadowDialog.getLatestDialog().findViewById<TextView>(CommonR.id.dialog_custom_message).text.contains("verification code"))
        ShadowDialog.getLatestDialog().dismiss()

        text(R.id.password_sms_input, code)
        text(R.id.password_password_input, "123456")
        submit()
        // The toast is read right after the tap, with no wait, so this refusal happens without a
        // server answer.
        assertEquals(page.getString(R.string.input_password_check), ShadowToast.getTextOfLatestToast())

        text(R.id.password_password_input, "abc456")
        submit()
        waitFor { page.isFinishing }
        assertEquals("abc456", user.password)
        assertEquals(page.getString(R.string.operation_success), ShadowToast.getTextOfLatestToast())
        // The used code has been removed from the server.
        assertFalse(rule.server.smsCodes.containsKey("3001234567"))
    }

    @Test
    fun resetTakesTheAccountsNumberAndSignsOut() {
        val user = rule.signedIn().apply { mobile = "3001234567"; password = "abc123" }
        // as a sign-in by mobile number leaves it
        DataHolder.phoneNumber = "03001234567"
        val main = openMain().get()
        // With type 1 the page shows the stored number and locks it.
        ContainerTranslucentActivity.startPassword(main, 1)
        val page = nextPage(PasswordFragment::class.java).get()
        val phone = page.findViewById<EditText>(R.id.password_phone_input)
        assertEquals("03001234567", phone.text.toString())
        assertFalse(phone.isEnabled)
        page.findViewById<View>(R.id.password_sms_action).performClick()
        waitFor { rule.server.smsCodes["3001234567"] != null }
        // This reset sends captchaType 7 with its SMS request.
        assertEquals("7", rule.server.calls("/user/sendSF1Sms.sf1").single().part("captchaType"))

        page.findViewById<EditText>(R.id.password_password_input).setText("abc456")
        page.findViewById<EditText>(R.id.password_sms_input).setText(rule.server.smsCodes["3001234567"])
        page.findViewById<View>(R.id.password_action_submit).performClick()
        waitFor { page.isFinishing }
        assertEquals("abc456", user.password)
        // Once the reset succeeds, the sign-in screen is started and the session's access token is
        // cleared.
        waitForStart { it.component!!.className == LoginActivity::class.java.name }
        // Only the sign-in screen is left: the home has closed too
        assertTrue(main.isFinishing)
        assertFalse(Config.instance.hasAccessToken())
    }
}
