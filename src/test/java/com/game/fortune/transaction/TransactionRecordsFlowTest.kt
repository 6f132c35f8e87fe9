/*
 * Books three ledger entries for today and one for yesterday, opens the transaction page and
 * narrows the list step by step: all of today's entries, then the winnings account, then the
 * withdrawal type, then yesterday. shows waits until the adapter's cmemo list equals the given
 * memos in order, newest first. The last page query must carry playerType 2, bizType 10 and
 * timeType 2.
 */
package com.game.fortune.transaction

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.game.fortune.R
import com.game.fortune.container.ContainerActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stub.MoneyRoutes.DAY
import stub.MoneyRoutes.money
import stub.ServerRule
import stub.nextScreen
import stub.signInPlayer
import stub.tap
import stub.view
import stub.waitFor
import unnamed.TransactionRecord

/** J27: the account ledger by account, transaction type and day */
@RunWith(RobolectricTestRunner::class)
class TransactionRecordsFlowTest {
    @get:Rule
    val rule = ServerRule()

    @Test
    fun ledgerIsFilteredByAccountTypeAndDay() {
        val user = rule.signInPlayer()
        rule.server.money.run {
            book(user, 1, TransactionType.ADD_CASH, 500.0, "Deposit")
            book(user, 2, TransactionType.WHEEL_DRAW_BONUS, 80.0, "Wheel")
            book(user, 2, TransactionType.WITHDRAWAL, -50.0, "Withdrawal")
            // Added straight to the ledger and dated one DAY back, so only the yesterday filter
            // can show it.
            account(user).ledger += TransactionRecord(System.currentTimeMillis() - DAY, 2, 30.0, 0.0, 0.0, TransactionType.WITHDRAWAL, 1, "Old")
        }
        ContainerActivity.startTransactions(RuntimeEnvironment.getApplication())
        val page = nextScreen()!!
        val list = page.view<RecyclerView>(R.id.transaction_records_list)
        // The comparison includes order, so the expected memos run newest first, the reverse of
        // the order they were booked in.
        fun shows(vararg memos: String) = waitFor { (list.adapter as TransactionRecordsAdapter).datas?.map { it.cmemo } == memos.toList() }
        shows("Withdrawal", "Wheel", "Deposit")

        page.view<View>(R.id.transaction_records_account_winnings).tap()
        // The winnings button keeps only the entries booked to account 2.
        shows("Withdrawal", "Wheel")
        // The first type of the list is the withdrawals
        page.view<RecyclerView>(R.id.transaction_records_types).findViewHolderForAdapterPosition(0)!!.itemView.tap()
        shows("Withdrawal")
        page.view<View>(R.id.transaction_records_yesterday).tap()
        shows("Old")
        // These three parts record the winnings account, the withdrawal type and yesterday as the
        // page sends them.
        assertEquals(listOf("2", "10", "2"), rule.server.calls("/pay/getSF1TransactionPage.sf1").last().run {
            listOf(part("playerType"), part("bizType"), part("timeType"))
        })
    }
}
