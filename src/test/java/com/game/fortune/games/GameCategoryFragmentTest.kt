/*
 * Opens the game category screen with a category taken from the rule's home data and checks its
 * lists against what the server sends. The first test walks tabs, paging, the GameHelper cache,
 * favourites, name search and the company filter, counting list requests to tell cached pages from
 * fetched ones. The second makes the game detail request fail and reads the dialog that explains
 * it.
 */
package com.game.fortune.games

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.game.fortune.R
import com.game.fortune.container.ContainerActivity
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stub.Failure
import stub.HomeRoutes
import stub.ServerRule
import stub.lastStarted
import stub.nextScreen
import stub.row
import stub.signInPlayer
import stub.tap
import stub.waitFor

@RunWith(RobolectricTestRunner::class)
class GameCategoryFragmentTest {
    @get:Rule
    val rule = ServerRule()

    @Test
    fun categoryPageFiltersAndPages() {
        rule.signInPlayer(mobile = null)
        // The "Slots" category of the home, as the server sends it: two companies, 43 games
        val slots = HomeRoutes.state(rule.server).homeCategories().first { it.itemTitle == "Slots" }
        ContainerActivity.startGameCategory(RuntimeEnvironment.getApplication(), slots)
        val page = nextScreen()!!
        val games = page.findViewById<RecyclerView>(R.id.game_info_list)
        val shown = { (games.adapter as GameInfoAdapter).datas.map { it.itemTitle } }
        val requests = { rule.server.calls("/game/querySF1GameList.sf1").size }
        waitFor { shown().size == 30 }
        // The two companies give three items in the company list.
        assertEquals(3, page.findViewById<RecyclerView>(R.id.game_company_list).adapter!!.itemCount)
        // A tab left before its page arrives does not hold up the next page of the one come back to
        tap(page.findViewById(R.id.game_tab_hot))
        page.findViewById<View>(R.id.game_tab_all).performClick()
        // The end of the list brings the next page
        games.smoothScrollToPosition(29)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // 30 + 13 = 43: the second page completes the category.
        waitFor { shown().size == 43 }

        tap(page.findViewById(R.id.game_tab_hot))
        waitFor { shown().size == 11 }
        // Pages seen before come from GameHelper's cache
        tap(page.findViewById(R.id.game_tab_all))
        assertEquals(43, shown().size)
        // Three list requests cover everything shown so far, so coming back to All fetched
        // nothing.
        assertEquals(3, requests())

        tap(games.row(0).findViewById(R.id.game_info_favorite))
        waitFor { GameHelper.isGameFavorite("c1g1") }
        tap(page.findViewById(R.id.game_tab_favorite))
        // Only c1g1, the game marked as favourite, shows under the favourite tab.
        waitFor { shown() == listOf("Golden Reel 1") }

        page.findViewById<EditText>(R.id.game_name_input).setText("reel 3")
        tap(page.findViewById(R.id.game_action_search))
        // The search ignores case: the lower-case "reel 3" finds titles spelled "Golden Reel 3".
        waitFor { shown().size == 7 }
        assertEquals("Golden Reel 3", shown()[0])

        // Row 2 of the company list narrows the games to that company's eight, starting with Lucky
        // Star 1.
        tap(page.findViewById<RecyclerView>(R.id.game_company_list).row(2))
        waitFor { shown().size == 8 }
        assertEquals("Lucky Star 1", shown()[0])
    }

    @Test
    fun gameThatCannotOpenIsExplained() {
        rule.signInPlayer(mobile = null)
        // The second home category is used only because it fills a first page of 30 games.
        ContainerActivity.startGameCategory(RuntimeEnvironment.getApplication(), HomeRoutes.state(rule.server).homeCategories()[1])
        val page = nextScreen()!!
        val games = { page.findViewById<RecyclerView>(R.id.game_info_list) }
        waitFor { games()?.adapter?.itemCount == 30 }
        val said = { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.dialog_custom_message)?.text?.toString() }
        // A game taken off the hall (4001) is explained in the app's words, other refusals in the server's
        rule.server.post("/game/querySF1GameDetail.sf1") { throw Failure(4001, "Game closed") }
        tap(games().row(0))
        waitFor { said() != null }
        assertEquals(page.getString(R.string.home_game_error_tips), said())
        rule.server.post("/game/querySF1GameDetail.sf1") { throw Failure(5001, "Under maintenance") }
        tap(games().row(1))
        waitFor { said() == "Under maintenance" }
        // Neither refusal starts a game screen.
        assertNull(lastStarted())
    }
}
