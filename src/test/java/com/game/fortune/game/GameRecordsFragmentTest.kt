/*
 * Opens the game records screen for a signed-in player and drives it against the rule's server.
 * Today's bets arrive 20 at a time, and scrolling to the end loads the rest; then the yesterday
 * tab and the status spinner refilter the list. rows counts only the adapter items that carry a
 * cprojid.
 */
package com.game.fortune.game

import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.game.fortune.R
import com.game.fortune.container.ContainerActivity
import com.skydoves.powerspinner.PowerSpinnerView
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stub.ServerRule
import stub.nextScreen
import stub.row
import stub.signInPlayer
import stub.tap
import stub.waitFor

@RunWith(RobolectricTestRunner::class)
class GameRecordsFragmentTest {
    @get:Rule
    val rule = ServerRule()

    @Test
    fun betsByDayAndStatusPageByPage() {
        val user = rule.signInPlayer(mobile = null)
        ContainerActivity.startGameRecords(RuntimeEnvironment.getApplication())
        val page = nextScreen()!!
        // The list shows in the loading view's place once its page arrives
        val list = { page.findViewById<RecyclerView>(R.id.game_records_list) }
        val rows = { (list()?.adapter as GameRecordAdapter?)?.datas.orEmpty().filter { !it.cprojid.isNullOrEmpty() } }
        // Today's 25 bets, 20 a page
        waitFor { rows().size == 20 }
        // Scrolling to row 19, the last of the first page, and letting two seconds pass loads the
        // next page: 5 more, for 25.
        list().smoothScrollToPosition(19)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        waitFor { rows().size == 25 }

        tap(page.findViewById(R.id.betting_records_yesterday))
        waitFor { rows().size == 5 }
        page.findViewById<PowerSpinnerView>(R.id.game_records_status).selectItemByIndex(2)
        waitFor { rows().size == 2 }
        assertEquals("LOST", list().row(0).findViewById<TextView>(R.id.game_record_game_state).text.toString())
        page.findViewById<PowerSpinnerView>(R.id.game_records_status).selectItemByIndex(1)
        waitFor { rows().size == 1 }
        val last = rule.server.calls("/game/querySF1GameRecords.sf1").last()
        // The last request carries cashTime 2 after the yesterday tab and status 1 from spinner
        // index 1, and starts again at page 1.
        assertEquals(listOf("2", "1", "1"), listOf(last.part("cashTime"), last.part("status"), last.part("pageIndex")))
        // The player's type and the page size go in their own fields
        assertEquals(listOf(user.playerType.toString(), "20"), listOf(last.part("playerType"), last.part("pageSize")))
    }
}
