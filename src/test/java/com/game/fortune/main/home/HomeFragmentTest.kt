package com.game.fortune.main.home

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.game.fortune.R
import com.game.fortune.games.GameCategoryFragment
import com.game.fortune.games.GameInfoAdapter
import com.game.fortune.web.WebActivity
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stub.ServerRule
import stub.openMain
import stub.signIn
import stub.waitFor
import unnamed.AccountBalance
import unnamed.CashbackInfo
import unnamed.UserVipInfo

@RunWith(RobolectricTestRunner::class)
class HomeFragmentTest {
    @get:Rule
    val rule = ServerRule()

    @Test
    fun accountHeaderShowsThePlayer() {
        val user = rule.signIn()
        user.balance = 1234.5
        // The money and bonus areas' answers (their routes are not in this area)
        rule.server.post("/userInfo/getSF1AccountBalance.sf1") { AccountBalance(60_000, ibalancetotal = it.user().balance) }
        rule.server.post("/pay/getSF1RechargeOptions.sf1") { CashbackInfo(maxCashback = 5.0) }
        rule.server.post("/vip/getSF1VipInfo.sf1") { UserVipInfo(ilevel = 3) }
        val screen = openMain()
        val main = screen.get()
        fun text(id: Int) = main.findViewById<TextView>(id).text.toString()
        waitFor { main.findViewById<View>(R.id.home_message_count).visibility == View.VISIBLE && text(R.id.home_user_vip).isNotEmpty() }
        assertEquals("ID: ${user.userId}", text(R.id.home_user_id))
        assertEquals("VIP3", text(R.id.home_user_vip))
        assertEquals("2", text(R.id.home_message_count))
        assertEquals("1234.5", text(R.id.home_user_balance))
        assertEquals("5%", text(R.id.home_add_money_cashback))
        // Each return to the screen refreshes the balance
        user.balance = 99.0
        screen.pause().resume()
        waitFor { text(R.id.home_user_balance) == "99" }
    }

    private fun RecyclerView.row(position: Int): View {
        scrollToPosition(position)
        waitFor { findViewHolderForAdapterPosition(position) != null }
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** A tap as a player makes it, a while after the last one */
    private fun tap(view: View) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        view.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun gamesByCategoryAndFavourites() {
        val user = rule.signIn()
        val main = openMain().get()
        val sections = main.findViewById<RecyclerView>(R.id.home_category_games)
        val popular = sections.row(0)
        val games = popular.findViewById<RecyclerView>(R.id.category_games)
        // The popular section shows 9 of its 13 games, and the rest on "load more"
        assertEquals(9, games.adapter!!.itemCount)
        tap(popular.findViewById(R.id.category_load_more_content))
        assertEquals(13, games.adapter!!.itemCount)
        assertEquals(View.GONE, popular.findViewById<View>(R.id.category_load_more_content).visibility)

        // A favourite set stays set on the server, and comes off again
        val favorite = games.row(0).findViewById<View>(R.id.game_info_favorite)
        tap(favorite)
        waitFor { favorite.isSelected }
        assertEquals(listOf("c1g1"), rule.server.calls("/game/updateSF1Favorite.sf1").map { it.part("gameId") })
        tap(favorite)
        waitFor { !favorite.isSelected }

        // A game opens in the web view; a company opens its category's page
        tap(games.row(1))
        waitFor { shadowOf(main).peekNextStartedActivity() != null }
        val game = shadowOf(main).nextStartedActivity
        assertEquals(WebActivity::class.java.name, game.component!!.className)
        assertEquals("${rule.server.baseUrl}/games/c1g5/index.html", game.getStringExtra("com.fortune.extra.webUrl"))
        val companies = sections.row(1).findViewById<RecyclerView>(R.id.category_games)
        tap(companies.row(1))
        val page = shadowOf(main).nextStartedActivity
        assertEquals(GameCategoryFragment::class.java, page.getSerializableExtra("com.fortune.extra.pageClass"))

        // The favourites tab lists the player's favourites from the server
        tap(favorite)
        waitFor { favorite.isSelected }
        tap(main.findViewById<RecyclerView>(R.id.home_category_items).row(3))
        waitFor { sections.adapter is GameInfoAdapter && (sections.adapter as GameInfoAdapter).datas.size == 1 }
        assertEquals("Golden Reel 1", (sections.adapter as GameInfoAdapter).datas[0].itemTitle)

        // The next start shows the categories kept from this one while the server is away
        rule.server.failNext("/game/querySF1GameCategory.sf1")
        val again = openMain().get()
        assertEquals(4, again.findViewById<RecyclerView>(R.id.home_category_items).adapter!!.itemCount)
    }
}

