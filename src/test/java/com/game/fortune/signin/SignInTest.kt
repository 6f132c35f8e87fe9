/*
 * Tests of the cash mode's sign-in page, reached through the home shortcut or ContainerActivity.
 * The page shows seven day cells, three daily tasks and a countdown. Both tests wait until the day
 * list has its seven children before tapping, because findViewById can return null until the page
 * is filled. Rewards are checked against the server user's balance, and side effects against the
 * calls the server recorded.
 */
package com.game.fortune.signin

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.game.fortune.R
import com.game.fortune.container.ContainerActivity
import java.time.Duration
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.temporal.ChronoUnit
import kotlin.math.abs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stub.BonusRoutes
import stub.ServerRule
import stub.dialogTexts
import stub.nextPage
import stub.openMain
import stub.signInPlayer
import stub.waitFor

/** The cash mode's server sign-in and daily tasks */
@RunWith(RobolectricTestRunner::class)
class SignInTest {
    @get:Rule
    val rule = ServerRule()

    /**
     * Finds the action text of task row i, the same view id the reward center rows use.
     */
    private fun action(tasks: RecyclerView, i: Int) = tasks.getChildAt(i).findViewById<TextView>(R.id.reward_center_action)

    @Test
    fun theHomeShortcutSignsTodayInAndClaimsAFinishedTask() {
        val user = rule.signInPlayer(mobile = null)
        openMain().get().findViewById<View>(R.id.home_action_signin).performClick()
        val page = nextPage(SignInFragment::class.java).get()
        waitFor {
            page.findViewById<RecyclerView>(R.id.sign_in_bonus)?.childCount == 7 &&
                page.findViewById<RecyclerView>(R.id.sign_in_daily).childCount == 3
        }
        val days = page.findViewById<RecyclerView>(R.id.sign_in_bonus)
        val tasks = page.findViewById<RecyclerView>(R.id.sign_in_daily)
        // The time left of the server's day, counting down
        val shown = {
            page.findViewById<TextView>(R.id.signin_time_countdown).text.split(":").map { it.toLong() }.let { (h, m, s) -> h * 3600 + m * 60 + s }
        }
        val left = shown()
        // The countdown must be within 5 seconds of the time left until 23:59:59 today. After 3
        // seconds of looper time it must be lower than before, but by no more than 5.
        assertTrue(abs(left - LocalDateTime.now().until(LocalDate.now().atTime(23, 59, 59), ChronoUnit.SECONDS)) <= 5)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertTrue(shown() in left - 5 until left)

        days.getChildAt(0).performClick()
        waitFor { days.getChildAt(0).findViewById<View>(R.id.signin_received).visibility == View.VISIBLE }
        // Signing day 0 credits 1.0.
        assertEquals(1.0, user.balance, 0.0)
        // Signed days and the days to come take no taps
        days.getChildAt(0).performClick()
        days.getChildAt(1).performClick()
        waitFor { true }
        // Retapping day 0 and tapping day 1 must not add a second sign-in call.
        assertEquals(1, rule.server.calls("/signIn/signSF1In.sf1").size)

        assertEquals("Claim", action(tasks, 0).text.toString())
        action(tasks, 0).performClick()
        waitFor { action(tasks, 0).text.toString() == "Claimed" }
        // The finished task credits another 1.0, bringing the balance to 2.0.
        assertEquals(2.0, user.balance, 0.0)
        // A task not done yet is explained
        action(tasks, 2).performClick()
        waitFor { page.getString(R.string.signin_not_met_conditions) in dialogTexts() }
        // The task that is not done yet only shows the dialog, so one reward call remains.
        assertEquals(1, rule.server.calls("/task/receiveSF1TaskReward.sf1").size)
    }

    @Test
    fun aRefusedSignInShowsTheServersMessage() {
        val user = rule.signInPlayer(mobile = null)
        ContainerActivity.startSignIn(RuntimeEnvironment.getApplication())
        val page = nextPage(SignInFragment::class.java).get()
        waitFor { page.findViewById<RecyclerView>(R.id.sign_in_bonus)?.childCount == 7 }
        val days = page.findViewById<RecyclerView>(R.id.sign_in_bonus)
        // Meanwhile the player signed in on another device
        BonusRoutes.player(rule.server, user).apply {
            signedDays = 1
            signedOn = LocalDate.now()
        }
        days.getChildAt(0).performClick()
        waitFor { "You have signed in today" in dialogTexts() }
        // A refused sign-in does not fetch the tasks again, so the page's first load stays the
        // only tasks call.
        assertEquals(1, rule.server.calls("/signIn/getSF1SignInTasks.sf1").size)
    }
}
