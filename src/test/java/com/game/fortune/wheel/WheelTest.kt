/*
 * Tests the wheel page against the bonus routes. With nextBingo set to 5, the spin stops on the
 * Rs50 prize, the spin count drops from 3 to 2, and claiming pays 50 into the balance and disables
 * the claim button. A second test opens the wheel through SchemeActivity's action and shows the
 * claim list. It then pages the player's records: 20 on the first page, and 25 after a fling asks
 * for page 2.
 */
package com.game.fortune.wheel

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.game.fortune.R
import com.game.fortune.container.SchemeActivity
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import stub.BonusRoutes
import stub.ServerRule
import stub.dialogTexts
import stub.nextPage
import stub.openMain
import stub.signInPlayer
import stub.waitFor
import unnamed.WheelRecord

@RunWith(RobolectricTestRunner::class)
class WheelTest {
    @get:Rule
    val rule = ServerRule()

    @Test
    fun theWheelStopsWhereTheServerSaysAndItsWinningsAreClaimed() {
        val user = rule.signInPlayer(mobile = null)
        // Set before the home opens, so the first spin lands on the chosen prize.
        BonusRoutes.state(rule.server).nextBingo = 5
        // The home shows the wheel by itself while it runs
        openMain()
        val page = nextPage(WheelFragment::class.java).get()
        val spins = page.findViewById<TextView>(R.id.wheel_spin_count)
        val share = page.findViewById<RecyclerView>(R.id.wheel_share_list)
        waitFor { spins.text.toString() == "3" && share.adapter!!.itemCount == 3 }

        page.findViewById<View>(R.id.wheel_action_spin).performClick()
        waitFor(Duration.ofMillis(100)) { ShadowDialog.getLatestDialog()?.isShowing == true }
        // Exactly one dialog text may mention 50, and it must read Rs50.
        assertEquals(listOf("Rs50"), dialogTexts().filter { "50" in it })
        assertEquals("2", spins.text.toString())
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.wheel_action_receive).performClick()

        val claim = page.findViewById<View>(R.id.wheel_action_claim)
        assertTrue(claim.isEnabled)
        claim.performClick()
        // The button turns disabled once the claim has gone through, so the balance is read only
        // after that.
        waitFor { !claim.isEnabled }
        assertEquals(50.0, user.balance, 0.0)

        page.findViewById<View>(R.id.wheel_lottery_records).performClick()
        val records = nextPage(WheelRecordsFragment::class.java).get()
        waitFor { records.findViewById<RecyclerView>(R.id.wheel_records_list)?.adapter?.itemCount == 1 }
    }

    @Test
    fun theWheelActionOpensItWithTheClaimsAndRecordsPageByPage() {
        val user = rule.signInPlayer(mobile = null)
        // One claim record from another player, which fills wheel_receive_records.
        BonusRoutes.state(rule.server).received += WheelRecord(1, cnickname = "Lucky", claimAlreadyMoney = "120")
        // 25 records are more than the 20 of one page, so a second page must be fetched.
        repeat(25) { BonusRoutes.player(rule.server, user).lottery += WheelRecord(1, cvalue = "5", cupdateTime = System.currentTimeMillis()) }
        Robolectric.buildActivity(SchemeActivity::class.java, Intent("com.game.fortune.wheel")).setup()
        val page = nextPage(WheelFragment::class.java).get()
        waitFor { page.findViewById<RecyclerView>(R.id.wheel_receive_records)?.adapter?.itemCount == 1 }
        assertEquals("3", page.findViewById<TextView>(R.id.wheel_spin_count).text.toString())

        page.findViewById<View>(R.id.wheel_lottery_records).performClick()
        val records = nextPage(WheelRecordsFragment::class.java).get()
        waitFor { records.findViewById<RecyclerView>(R.id.wheel_records_list)?.adapter?.itemCount == 20 }
        // A fling far past the end scrolls to the last row and triggers loading of the next page.
        records.findViewById<RecyclerView>(R.id.wheel_records_list).fling(0, 20000)
        waitFor(Duration.ofMillis(100)) { records.findViewById<RecyclerView>(R.id.wheel_records_list).adapter!!.itemCount == 25 }
        // Exactly two page requests, 1 then 2, so no page was fetched twice.
        assertEquals(listOf("1", "2"), rule.server.calls("/wheel/getSF1LotteryRecords.sf1").map { it.part("pageIndex") })
    }
}
