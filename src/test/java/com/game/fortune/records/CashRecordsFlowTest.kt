/*
 * Tests of the cash records screen against the fake server, on a fixed 360 by 760 dp screen so
 * that visibility checks and scrolling behave the same on every run. Helpers create deposits, open
 * the screen with the argument 0, and search the window for the records list that is actually
 * visible. That search is needed because more than one view can carry the list's id, and only the
 * visible one holds the current tab's rows. rows waits until that list holds an exact number of
 * items.
 */
package com.game.fortune.records

import android.app.Activity
import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.game.fortune.R
import com.game.fortune.container.ContainerActivity
import com.google.android.material.tabs.TabLayout
import com.skydoves.powerspinner.PowerSpinnerView
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stub.MoneyRoutes.DAY
import stub.MoneyRoutes.money
import stub.ServerRule
import stub.User
import stub.nextScreen
import stub.signInPlayer
import stub.tap
import stub.waitFor
import unnamed.CashRecord

/** J27: the cash records list deposits and withdrawals by tab, day and status, a page at a time */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h760dp")
class CashRecordsFlowTest {
    @get:Rule
    val rule = ServerRule()

    /**
     * Amounts run 100, 101, 102 and so on, so every deposit differs.
     */
    private fun deposits(user: User, count: Int) = repeat(count) { rule.server.money.newOrder(user, "recharge", 100.0 + it) }

    private fun open(): Activity {
        ContainerActivity.startCashRecords(RuntimeEnvironment.getApplication(), 0)
        return nextScreen()!!
    }

    /** The page's record list that shows on the screen */
    private fun Activity.records(): RecyclerView? {
        // A depth-first search over the view tree. getGlobalVisibleRect returns false for a list
        // that is off screen, so a hidden copy with the same id is passed over.
        fun find(view: View): RecyclerView? = when {
            view.id == R.id.cash_records_list && view.getGlobalVisibleRect(Rect()) -> view as RecyclerView
            view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it)) }
            else -> null
        }
        return find(window.decorView)
    }

    private fun Activity.rows(count: Int) = waitFor { records()?.adapter?.itemCount == count }

    @Test
    fun depositsLoadPageByPage() {
        val user = rule.signInPlayer()
        deposits(user, 25)
        val page = open()
        // 25 deposits show 20 rows at first. Scrolling to row 19 loads the remaining 5, and the
        // last page request asks for currentPage 2.
        page.rows(20)
        // The player scrolls to the end: the next page joins the list
        val list = page.records()!!
        list.smoothScrollToPosition(19)
        waitFor(Duration.ofMillis(100)) { list.adapter!!.itemCount == 25 }
        assertEquals(2, rule.server.calls("/pay/getSF1CashRecordPage.sf1").last().part("currentPage")!!.toInt())
    }

    @Test
    fun filtersAndTabsChooseTheRecords() {
        val user = rule.signInPlayer(balance = 1000.0)
        deposits(user, 3)
        val records = rule.server.money.account(user).records
        rule.server.money.pay(records[0].applyOrderId!!)
        val now = System.currentTimeMillis()
        // One deposit a day old and one withdrawal are added straight to the account's records
        // beside the three new deposits, one of which was paid just above.
        records += CashRecord("R-old", now - DAY, now - DAY, null, null, "upi", 300.0, 0.0, 1, 1, 1)
        records += CashRecord("W-1", now, now, null, "****4567", "upi", 200.0, 0.02, 0, 0, 2)
        val page = open()
        page.rows(3)

        // Status item 1 cuts today's three deposits to one row. The yesterday filter then leaves
        // only R-old.
        page.findViewById<PowerSpinnerView>(R.id.cash_records_status).selectItemByIndex(1)
        page.rows(1)
        page.findViewById<View>(R.id.cash_records_yesterday).tap()
        page.rows(1)
        assertEquals("R-old", (page.records()!!.adapter as CashRecordsAdapter).datas!!.single().applyOrderId)

        page.findViewById<TabLayout>(R.id.records_tab_layout).getTabAt(1)!!.select()
        // Idling the main looper lets the tab change reach the page before the wait; the last page
        // request must then carry itype 2.
        shadowOf(Looper.getMainLooper()).idle()
        page.rows(1)
        assertEquals("2", rule.server.calls("/pay/getSF1CashRecordPage.sf1").last().part("itype"))
    }
}
