/*
 * Opens the reward center from the home shortcut, which appears only once visible, claims the
 * first task, and checks that visiting a task's page reports back only when the page resumes. The
 * player signs in without a mobile and the server's user gets one before home opens. Rows are
 * found again on every check, because the list is part of the page only while it shows content.
 */
package com.game.fortune.reward

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.game.fortune.R
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stub.ServerRule
import stub.nextPage
import stub.openMain
import stub.signInPlayer
import stub.waitFor
import stub.waitForStart

@RunWith(RobolectricTestRunner::class)
class RewardCenterTest {
    @get:Rule
    val rule = ServerRule()

    @Test
    fun aFinishedTaskIsClaimedAndAVisitedOneReportsBack() {
        val user = rule.signInPlayer(mobile = null)
        user.mobile = "9876543210"
        val main = openMain().get()
        val shortcut = main.findViewById<View>(R.id.home_reward_center)
        waitFor { shortcut.visibility == View.VISIBLE }
        shortcut.performClick()
        val page = nextPage(RewardCenterFragment::class.java)
        // (the list is in the page only while it shows content)
        val list = { page.get().findViewById<RecyclerView>(R.id.reward_center_list) }
        val action = { i: Int -> list().getChildAt(i).findViewById<TextView>(R.id.reward_center_action) }
        waitFor { list()?.childCount == 3 }
        // Three tasks are expected, and only the first is claimable at first.
        assertEquals(listOf("Claim", "Go", "Go"), (0..2).map { action(it).text.toString() })

        action(0).performClick()
        waitFor { action(0).text.toString() == "Claimed" }
        // Claiming the first task credits 5.0 to the server's balance.
        assertEquals(5.0, user.balance, 0.0)

        // The task's page opens in the app; back from it, the visit is reported
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        action(2).performClick()
        waitForStart { it.getStringExtra("com.fortune.extra.webUrl") == "https://group.example/fortune" }
        // While the page is paused, a second of looper time passes with no callback sent. Resuming
        // it posts one callback with the taskId join_group, and that row's action turns to Claim.
        page.pause()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(0, rule.server.calls("/task/postSF1RewardCallback.sf1").size)
        page.resume()
        waitFor { action(2).text.toString() == "Claim" }
        assertEquals("join_group", rule.server.calls("/task/postSF1RewardCallback.sf1").single().part("taskId"))
    }
}
