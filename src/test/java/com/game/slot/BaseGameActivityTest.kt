/*
 * Checks the trial-play counting of the game result screens for a player of type 5 with a trial
 * limit of 2. Each play opens LosserScreen, waits for one more event on the game_check bus, and
 * closes the screen. Below the limit nothing else starts; at the limit, closing starts the main
 * screen and the stored player type becomes 0. With review_state set to 1 a further play sends no
 * count, so only two trial calls reach the server.
 */
package com.game.slot

import android.os.Looper
import android.view.View
import androidx.lifecycle.Observer
import com.game.common.config.Config
import com.game.fortune.main.MainActivity
import com.jeremyliao.liveeventbus.LiveEventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stub.AccountRoutes
import stub.ServerRule
import stub.open
import stub.signedIn
import stub.waitFor
import unnamed.GameCheckEvent

/** The trial-play check of the game screens: counted while review has not passed, a switch at the limit */
@RunWith(RobolectricTestRunner::class)
class BaseGameActivityTest {
    @get:Rule
    val rule = ServerRule()

    private val app get() = shadowOf(RuntimeEnvironment.getApplication())

    @Test
    fun aTestPlayerWhoReachesTheTrialLimitIsSwitchedToTheMainScreen() {
        rule.signedIn(playerType = 5)
        rule.server.area { AccountRoutes.State() }.trialLimit = 2
        val checks = mutableListOf<GameCheckEvent>()
        // Collects every event, and play(n) waits until n have arrived, so the events are counted
        // across plays.
        val observer = Observer<GameCheckEvent> { checks += it }
        LiveEventBus.get<GameCheckEvent>("com.fortune.action.game_check").observeForever(observer)
        // A result screen counts a trial play; closing it acts on the answer
        val play = { plays: Int ->
            LosserScreen.startLosser(RuntimeEnvironment.getApplication(), 100, "")
            val screen = open(app.nextStartedActivity)
            waitFor { checks.size == plays }
            screen.findViewById<View>(R.id.btnClose).performClick()
            assertTrue(screen.isFinishing)
        }

        play(1)
        assertEquals(5, checks[0].testPlayUserType)
        assertNull("a test player keeps playing", app.peekNextStartedActivity())
        play(2)
        val main = app.nextStartedActivity
        assertEquals("com.game.fortune.main", main.action)
        assertEquals(MainActivity::class.java, open(main).javaClass)
        // The switch also clears the stored player type.
        assertEquals(0, Config.instance.getPlayerType())

        // Once review has passed, no play is counted
        Config.instance.preferences.edit().putInt("com.fortune.key.review_state", 1).commit()
        // review_state was written with commit, which writes at once, so this play already sees
        // the passed review.
        LosserScreen.startLosser(RuntimeEnvironment.getApplication(), 100, "")
        open(app.nextStartedActivity)
        // No event is awaited here, so the looper is idled for about 200 ms to let any count go
        // out before the calls are counted.
        repeat(10) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle() }
        // observeForever is not tied to a lifecycle, so the observer is removed by hand.
        LiveEventBus.get<GameCheckEvent>("com.fortune.action.game_check").removeObserver(observer)
        assertEquals(2, rule.server.calls("/userInfo/addSF1TrialPlayTimes.sf1").size)
    }
}
