/*
 * Opens the main screen with the bottom menu passed as an extra, for a player with a balance of
 * 1000, 300 of it deposited. It checks the wallet tab's three figures, then taps each money button
 * in turn. Each button starts a container activity whose pageClass extra names the page; these are
 * read back from the application shadow in the order they started.
 */
package com.game.fortune.main.wallet

import android.content.Intent
import android.view.View
import com.game.fortune.R
import com.game.fortune.main.MainActivity
import com.game.fortune.recharge.RechargeFragment
import com.game.fortune.records.CashRecordsMainFragment
import com.game.fortune.transaction.TransactionRecordsFragment
import com.game.fortune.withdrawal.WithdrawalFragment
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stub.MoneyRoutes.money
import stub.ServerRule
import stub.signInPlayer
import stub.tap
import stub.text
import stub.view
import stub.waitFor

/** J21: the wallet tab shows the account's balances and opens the money pages */
@RunWith(RobolectricTestRunner::class)
class WalletFlowTest {
    @get:Rule
    val rule = ServerRule()

    @Test
    fun walletShowsTheBalancesAndOpensTheMoneyPages() {
        val app = RuntimeEnvironment.getApplication()
        val user = rule.signInPlayer(balance = 1000.0)
        rule.server.money.account(user).deposited = 300.0
        // The menuRes extra selects the bottom navigation menu that holds the wallet item.
        val main = Robolectric.buildActivity(MainActivity::class.java,
            Intent().putExtra("com.fortune.extra.menuRes", R.menu.main_bottom_navigation_menu)).setup().get()
        // The home page loads the balance first
        waitFor { main.text(R.id.home_user_balance) == "1000" }
        main.view<View>(R.id.navigation_wallet).tap()
        // Winnings are the total less the deposits, 1000 - 300 = 700, and each figure is shown
        // with the Rs prefix.
        assertEquals(listOf("Rs1000", "Rs300", "Rs700"), listOf(R.id.wallet_total_balance, R.id.wallet_deposited, R.id.wallet_winnings).map(main::text))

        val pages = listOf(R.id.wallet_action_recharge to RechargeFragment::class.java, R.id.wallet_action_withdraw to WithdrawalFragment::class.java,
            R.id.wallet_action_records to CashRecordsMainFragment::class.java, R.id.wallet_action_transactions to TransactionRecordsFragment::class.java)
        for ((button, page) in pages) {
            main.view<View>(button).tap()
            // nextStartedActivity takes each started intent off the queue, so each button is
            // matched with its own page.
            assertEquals(page, shadowOf(app).nextStartedActivity.getSerializableExtra("com.fortune.extra.pageClass"))
        }
    }
}
