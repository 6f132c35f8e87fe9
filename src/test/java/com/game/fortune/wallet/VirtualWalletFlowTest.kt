/*
 * Binds a withdrawal account from the withdrawal page. With none bound, the account row reads the
 * add-wallet text, and tapping it opens the wallet form. A submit whose confirmation number
 * differs is refused with a toast. Once both numbers match, the form closes, the server holds the
 * card, and the withdrawal page shows the holder name with the last four digits masked.
 */
package com.game.fortune.wallet

import android.view.View
import android.widget.EditText
import com.game.fortune.R
import com.game.fortune.container.ContainerActivity
import com.skydoves.powerspinner.PowerSpinnerView
import org.junit.Assert.assertEquals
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

/** J32: the withdrawal account is entered on the withdrawal page's account row and shows there bound */
@RunWith(RobolectricTestRunner::class)
class VirtualWalletFlowTest {
    @get:Rule
    val rule = ServerRule()

    @Test
    fun accountIsBoundFromTheWithdrawalPage() {
        val user = rule.signInPlayer(balance = 1000.0)
        ContainerActivity.startWithdrawal(RuntimeEnvironment.getApplication())
        val withdrawal = nextScreen()!!
        waitFor { withdrawal.text(R.id.withdraw_account_status) == withdrawal.getString(R.string.withdraw_virtual_wallet_add) }
        withdrawal.view<View>(R.id.withdraw_account_container).tap()

        val page = nextScreen()!!
        page.view<PowerSpinnerView>(R.id.virtual_wallet_type).selectItemByIndex(0)
        page.view<EditText>(R.id.virtual_wallet_account).setText("03001234567")
        // This differs from the first entry by two swapped digits, so the first submit must fail.
        page.view<EditText>(R.id.virtual_wallet_account2).setText("03001234576")
        page.view<EditText>(R.id.virtual_wallet_holder).setText("Asha Rao")
        // Entered without a domain, and the stored card must read with @gmail.com added.
        page.view<EditText>(R.id.virtual_wallet_email).setText("asha.rao")
        page.view<View>(R.id.virtual_wallet_submit).tap()
        // The account must be entered the same twice
        assertEquals(page.getString(R.string.virtual_wallet_account_compare), ShadowToast.getTextOfLatestToast())
        page.view<EditText>(R.id.virtual_wallet_account2).setText("03001234567")
        page.view<View>(R.id.virtual_wallet_submit).tap()
        waitFor { page.isFinishing }
        val card = rule.server.money.account(user).card!!
        // Spinner index 0 is stored as the wallet type upi.
        assertEquals(listOf("upi", "03001234567", "Asha Rao", "asha.rao@gmail.com"), listOf(card.walletType, card.account, card.holderName, card.email))
        // The status reads holder name, a bar, then **** and the account's last four digits, here
        // 4567.
        waitFor { withdrawal.text(R.id.withdraw_account_status) == "Asha Rao | ****4567" }
    }
}
