/*
 * Covers the withdrawal page. player signs in with 1000 and, by default, a mobile and a bound
 * wallet; open starts the page and waits for both the winnings balance and the account status;
 * submit types an amount and taps submit. Checks run before any apply call: a missing mobile or
 * account leads to the bind pages, amounts outside the configured bounds give a toast, and an
 * accepted amount opens a confirm dialog with the fee and the net amount. Confirming lowers the
 * balance and opens the cash records.
 */
package com.game.fortune.withdrawal

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.game.fortune.DataHolder
import com.game.fortune.R
import com.game.fortune.container.ContainerActivity
import com.game.fortune.profile.BindMobileFragment
import com.game.fortune.records.CashRecordsMainFragment
import com.game.fortune.wallet.VirtualWalletFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stub.MoneyRoutes.money
import stub.ServerRule
import stub.User
import stub.confirmDialog
import stub.dialogMessage
import stub.nextScreen
import stub.signInPlayer
import stub.tap
import stub.text
import stub.view
import stub.waitFor
import unnamed.VirtualWallet

/** J34: a withdrawal from the winnings, with a bound mobile and account, lowers the balance */
@RunWith(RobolectricTestRunner::class)
class WithdrawalFlowTest {
    @get:Rule
    val rule = ServerRule()

    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * A null mobile signs in without one, and card false leaves the account unbound.
     */
    private fun player(mobile: String? = "3001234567", card: Boolean = true): User = rule.signInPlayer(1000.0, mobile).also {
        if (card) rule.server.money.account(it).card = VirtualWallet("C1", "upi", "03001234567", "****4567", "Asha Rao", "a@gmail.com", 1)
    }

    private fun open(): Activity {
        ContainerActivity.startWithdrawal(app)
        // Both texts must be non-empty, so that a later submit is checked against loaded values
        // and not empty ones.
        return nextScreen()!!.also { page -> waitFor { page.text(R.id.withdraw_winnings_balance).isNotEmpty() && page.text(R.id.withdraw_account_status).isNotEmpty() } }
    }

    private fun Activity.submit(amount: String) {
        view<EditText>(R.id.withdraw_input_amount).setText(amount)
        view<View>(R.id.withdraw_submit).tap()
    }

    /**
     * Takes the next started Intent off the queue and returns the container page class it asks
     * for, or null if nothing started.
     */
    private fun started(): Any? = shadowOf(app).nextStartedActivity?.getSerializableExtra("com.fortune.extra.pageClass")

    @Test
    fun withdrawalLowersTheBalanceAndOpensTheWithdrawalRecords() {
        val user = player()
        val page = open()
        assertEquals(listOf("Rs1000", "Asha Rao | ****4567"), listOf(R.id.withdraw_winnings_balance, R.id.withdraw_account_status).map(page::text))
        page.submit("500")
        val confirm = ShadowDialog.getLatestDialog()
        // Only the digits are kept: 500 with the 2 % fee gives a fee of 10 and 490 received.
        assertEquals(listOf("500", "10", "490"), listOf(R.id.withdraw_amount, R.id.withdraw_service_fee, R.id.withdraw_received).map {
            confirm.findViewById<TextView>(it).text.toString().filter(Char::isDigit)
        })
        confirm.findViewById<View>(R.id.dialog_withdraw_action).tap()
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        // 1000 less the 500 withdrawn.
        assertEquals(500.0, user.balance, 0.0)
        val records = shadowOf(app).nextStartedActivity
        assertEquals(CashRecordsMainFragment::class.java, records.getSerializableExtra("com.fortune.extra.pageClass"))
        assertEquals(2, records.getIntExtra("com.fortune.extra.cash_type", 0))
    }

    @Test
    fun boundMobileAndAccountAreRequired() {
        val page = player(mobile = null, card = false).let { open() }
        page.submit("500")
        assertEquals(page.getString(R.string.withdraw_account_bind_mobile_tips), dialogMessage())
        confirmDialog()
        assertEquals(BindMobileFragment::class.java, started())

        // Setting the mobile on the local user info is enough to pass the page's next check, which
        // then asks for the account.
        DataHolder.userInfo!!.cmobileno = "3001234567"
        page.view<View>(R.id.withdraw_submit).tap()
        assertEquals(page.getString(R.string.withdraw_account_bind_account_tips), dialogMessage())
        confirmDialog()
        assertEquals(VirtualWalletFragment::class.java, started())
        // Neither prompt lets a withdrawal request reach the server.
        assertTrue(rule.server.calls("/pay/v2/withdrawal/applySF1Withdrawal.sf1").isEmpty())
    }

    @Test
    fun amountsAreCheckedAgainstTheConfigAndTheWinnings() {
        val user = player()
        rule.server.money.account(user).deposited = 400.0
        var page = open()
        // With 400 deposited, 700 is refused as over the maximum.
        page.submit("700")
        assertEquals(page.getString(R.string.withdraw_amount_maximum), ShadowToast.getTextOfLatestToast())
        // Without a deposit the lower minimum applies (50); after one, the higher one (100)
        page.submit("60")
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        rule.server.money.account(user).filled = 400.0
        // The page is reopened so it loads the new filled amount.
        page.finish()
        page = open()
        page.submit("60")
        assertEquals("The minimum withdrawal is Rs100", ShadowToast.getTextOfLatestToast())
        // The day's second withdrawal pays the higher fee
        assertEquals("Service fee: 2%", page.text(R.id.withdraw_commission))
        page.submit("100")
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_withdraw_action).tap()
        // Waiting for the new balance ensures that the fee text is read after the page has
        // refreshed from the server.
        waitFor { page.text(R.id.withdraw_winnings_balance) == "Rs500" }
        assertEquals("Service fee: 5%", page.text(R.id.withdraw_commission))
    }
}
