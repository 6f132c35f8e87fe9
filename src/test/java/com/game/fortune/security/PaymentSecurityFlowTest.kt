/*
 * Starts a deposit with no payment security on record, fills in the security page that the submit
 * opens, and checks both the refusal on the screen and the record the server stores. The deposit
 * page must have loaded its balance and made exactly one security fetch before its first tap. It
 * must also see the passed state in DataHolder before its second tap, which is the one that
 * creates the order.
 */
package com.game.fortune.security

import android.view.View
import android.widget.EditText
import com.game.fortune.DataHolder
import com.game.fortune.R
import com.game.fortune.container.ContainerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import stub.MoneyRoutes.money
import stub.ServerRule
import stub.nextScreen
import stub.signInPlayer
import stub.tap
import stub.text
import stub.view
import stub.waitFor
import unnamed.PaymentSecurity

/** J29: a deposit in cash mode asks for the payment security details, and goes on once they pass */
@RunWith(RobolectricTestRunner::class)
class PaymentSecurityFlowTest {
    @get:Rule
    val rule = ServerRule()

    @Test
    fun detailsAreSubmittedAndTheDepositGoesOn() {
        val user = rule.signInPlayer()
        ContainerActivity.startRecharge(RuntimeEnvironment.getApplication())
        val deposit = nextScreen()!!
        // Waiting for one security fetch means the first submit tap runs with the security state
        // already known.
        waitFor { deposit.text(R.id.recharge_total_balance).isNotEmpty() && rule.server.calls("/userInfo/getSF1PaymentSecurity.sf1").size == 1 }
        deposit.view<EditText>(R.id.recharge_input_amount).setText("500")
        deposit.view<View>(R.id.recharge_submit).tap()

        val page = nextScreen()!!
        page.view<EditText>(R.id.payment_security_name).setText("Asha")
        page.view<EditText>(R.id.payment_security_phone).setText("3001234567")
        // Only the part before the domain is typed; the stored record shows "@gmail.com" added to
        // it.
        page.view<EditText>(R.id.payment_security_email).setText("asha.rao")
        page.view<View>(R.id.payment_security_submit).tap()
        // A real name of fewer than five letters is refused on the screen
        assertEquals(page.getString(R.string.input_holder_name_check), ShadowToast.getTextOfLatestToast())
        page.view<EditText>(R.id.payment_security_name).setText("Asha Rao")
        page.view<View>(R.id.payment_security_submit).tap()
        // The page closes after a successful submit. The server then holds the full name, the
        // phone, the completed email and the state "Passed", 2.
        waitFor { page.isFinishing }
        assertEquals(PaymentSecurity("asha.rao@gmail.com", "Asha Rao", "3001234567", "Passed", 2), rule.server.money.account(user).security)

        // The deposit page now sees the details passed and opens the order
        waitFor { DataHolder.paymentSecurity?.isPassed() == true }
        deposit.view<View>(R.id.recharge_submit).tap()
        waitFor { rule.server.money.orders.isNotEmpty() }
        // Exactly one security submission was made, even though the deposit page was tapped twice.
        assertTrue(rule.server.calls("/userInfo/submitSF1PaymentSecurity.sf1").size == 1)
    }
}
