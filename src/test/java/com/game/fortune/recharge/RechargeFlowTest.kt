/*
 * Tests of the deposit page, reached through SchemeActivity with the package's deposit action and
 * run against the fake server. openDeposit builds the scheme activity and takes the screen it
 * starts. It then waits until the wallet type buttons are shown and the total balance is filled
 * in, so no tap lands before the config and options have loaded. Each test first sets the
 * account's payment security. It then submits amounts and checks the toast or dialog, the
 * walletType part of the fill call, the order kept on the server, and the intent started for
 * payment: an in-app web page, or a browser view when actionType is 1.
 */
package com.game.fortune.recharge

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.game.fortune.R
import com.game.fortune.container.SchemeActivity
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
import org.robolectric.shadows.ShadowToast
import stub.MoneyRoutes.money
import stub.ServerRule
import stub.dialogMessage
import stub.nextScreen
import stub.signInPlayer
import stub.tap
import stub.text
import stub.view
import stub.waitFor
import unnamed.PaymentSecurity

/** J25: a deposit from the `<package>.deposit` action opens its unpaid order's payment page */
@RunWith(RobolectricTestRunner::class)
class RechargeFlowTest {
    @get:Rule
    val rule = ServerRule()

    private val app get() = RuntimeEnvironment.getApplication()

    private fun openDeposit(): Activity {
        // setup takes the scheme activity through create, start and resume; it forwards to the
        // deposit page, which nextScreen returns.
        Robolectric.buildActivity(SchemeActivity::class.java, Intent("${app.packageName}.deposit")).setup()
        val page = nextScreen()!!
        // The wallet types come with the app config, the amounts with the options
        waitFor { page.view<RadioGroup>(R.id.deposit_wallet_types_radio_group).getChildAt(0).isShown && page.text(R.id.recharge_total_balance).isNotEmpty() }
        return page
    }

    /**
     * Types the amount and taps submit without waiting, so each caller waits for the result it
     * expects.
     */
    private fun Activity.submit(amount: String) {
        view<EditText>(R.id.recharge_input_amount).setText(amount)
        view<View>(R.id.recharge_submit).tap()
    }

    @Test
    fun depositOpensTheUnpaidOrdersPaymentPage() {
        val user = rule.signInPlayer(balance = 50.0)
        // The account gets a security record with state 2 before the page opens;
        // PaymentSecurityFlowTest shows the server storing that state once details pass.
        rule.server.money.account(user).security = PaymentSecurity("a@gmail.com", "Asha Rao", "3001234567", null, 2)
        val page = openDeposit()

        // An amount outside the configured range is refused on the screen
        page.submit("20")
        assertEquals("Enter an amount from 100 to 50000", ShadowToast.getTextOfLatestToast())
        assertTrue(rule.server.calls("/pay/v2/fill/rechargeSF1Fill.sf1").isEmpty())

        page.submit("500")
        // Any started activity counts. The single stored order must hold 500 and be unpaid, the
        // default walletType is upi, and the web URL extra must end with that order's id.
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        val payment = shadowOf(app).nextStartedActivity
        val order = rule.server.money.orders.values.single()
        assertEquals("upi", rule.server.calls("/pay/v2/fill/rechargeSF1Fill.sf1").single().part("walletType"))
        assertEquals(500.0, order.amount, 0.0)
        assertFalse(order.paid)
        assertTrue(payment.getStringExtra("com.fortune.extra.webUrl")!!.endsWith("orderId=${order.id}"))
    }

    @Test
    fun firstDepositBonusShowsWhileItsTimeLasts() {
        val user = rule.signInPlayer()
        rule.server.money.account(user).security = PaymentSecurity(state = 2)
        var page = openDeposit()
        page.view<EditText>(R.id.recharge_input_amount).setText("500")
        // For 500 the first-deposit block reads 500 added cash, 25 cash back (5% of 500) and 10
        // instant cash, so the total is 500 + 25 + 10 = 535.
        assertEquals(listOf("Rs535", "Rs500", "Rs25", "Rs10", "Cash back (5%)"), listOf(R.id.recharge_first_total_amount,
            R.id.recharge_first_add_cash, R.id.recharge_first_cash_back, R.id.recharge_first_instant_cash, R.id.recharge_first_cash_back_title).map(page::text))
        page.view<View>(R.id.recharge_first_cash_back_help).tap()
        val rules = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.dialog_first_recharge_rules)
        // Row index 2 of the rules dialog is the one covering 500 to 999, the band that the 500
        // entered above falls in.
        assertEquals("3. Deposit Rs500~Rs999: 5% cash back", rules.getChildAt(2).findViewById<TextView>(R.id.first_recharge_rule).text.toString())

        // Once a deposit is paid the offer is over
        rule.server.money.account(user).filled = 100.0
        page.finish()
        page = openDeposit()
        assertEquals(View.GONE, page.view<View>(R.id.recharge_first_container).visibility)
    }

    @Test
    fun unavailableWalletTypeIsRefusedAndBrowserOrdersOpenTheBrowser() {
        // With this config the type selected at open raises the unavailable dialog twice, once on
        // open and again on submit, and no fill call is made. Only choosing the second button lets
        // the order go out, as paytm.
        rule.server.appConfig["payment_wallet_types"] = listOf(mapOf("state" to 1, "walletType" to "upi"), mapOf("state" to 0, "walletType" to "paytm"))
        val user = rule.signInPlayer()
        rule.server.money.account(user).security = PaymentSecurity(state = 2)
        // actionType 1 makes the order open in the browser: an ACTION_VIEW intent whose data ends
        // with the new order's id.
        rule.server.money.actionType = 1
        val page = openDeposit()
        val unavailable = page.getString(R.string.wallet_type_unavailable_tips)
        assertEquals(unavailable, dialogMessage())
        ShadowDialog.getLatestDialog().dismiss()
        page.submit("500")
        assertEquals(unavailable, dialogMessage())
        assertTrue(rule.server.calls("/pay/v2/fill/rechargeSF1Fill.sf1").isEmpty())

        page.view<RadioGroup>(R.id.deposit_wallet_types_radio_group).getChildAt(1).tap()
        // The 500 typed during the refused submit is still in the field, so only the submit tap is
        // needed.
        page.view<View>(R.id.recharge_submit).tap()
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        val browser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals("paytm", rule.server.calls("/pay/v2/fill/rechargeSF1Fill.sf1").single().part("walletType"))
        assertTrue(browser.dataString!!.endsWith("orderId=${rule.server.money.orders.values.single().id}"))
    }
}
