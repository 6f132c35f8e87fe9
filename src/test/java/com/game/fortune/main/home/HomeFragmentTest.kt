/*
 * Tests the home page of MainActivity and its HomeViewModel against the ServerRule stub.
 * HomeRoutes supply categories, games, banners, favourites and award broadcasts, while routes from
 * other areas are answered inline with rule.server.post. Tests open the main screen with openMain
 * and act through the tap and row helpers. Results are read from views, from the server's recorded
 * calls, or from started(), which reports each opened screen as container class plus fragment
 * path. Loads arrive later, so checks wait on conditions, and some tests move the clock or drain
 * the looper so time-gated work happens.
 */
package com.game.fortune.main.home

import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.AdapterViewFlipper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.game.fortune.R
import com.game.fortune.games.GameCategoryFragment
import com.game.fortune.games.GameInfoAdapter
import com.game.fortune.profile.BindMobileDialog
import com.game.fortune.web.WebActivity
import java.time.Duration
import com.youth.banner.Banner
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock
import stub.AccountRoutes
import stub.HomeRoutes
import stub.ServerRule
import stub.lastStarted
import stub.openMain
import stub.row
import stub.signedIn
import stub.started
import stub.tap
import stub.signInPlayer
import stub.waitFor
import unnamed.AccountBalance
import unnamed.CashbackInfo
import unnamed.GameHallData
import unnamed.RewardResponse
import unnamed.RewardTask
import unnamed.SurpriseItem
import unnamed.UserVipInfo
import unnamed.WheelConfig

@RunWith(RobolectricTestRunner::class)
class HomeFragmentTest {
    @get:Rule
    val rule = ServerRule()

    @Test
    fun accountHeaderShowsThePlayer() {
        val user = rule.signInPlayer(mobile = null)
        user.balance = 1234.5
        repeat(2) { AccountRoutes.send(rule.server, user, "Welcome", "Welcome to the game hall") }
        // The money and bonus areas' answers (their routes are not in this area)
        rule.server.post("/userInfo/getSF1AccountBalance.sf1") { AccountBalance(60_000, ibalancetotal = it.user().balance) }
        rule.server.post("/pay/getSF1RechargeOptions.sf1") { CashbackInfo(maxCashback = 5.0) }
        rule.server.post("/vip/getSF1VipInfo.sf1") { UserVipInfo(ilevel = 3) }
        val screen = openMain()
        val main = screen.get()
        fun text(id: Int) = main.findViewById<TextView>(id).text.toString()
        // The badge and the VIP text come from separate requests, so both are waited on before
        // anything is asserted.
        waitFor { main.findViewById<View>(R.id.home_message_count).visibility == View.VISIBLE && text(R.id.home_user_vip).isNotEmpty() }
        assertEquals("ID: ${user.userId}", text(R.id.home_user_id))
        assertEquals("VIP3", text(R.id.home_user_vip))
        assertEquals("2", text(R.id.home_message_count))
        // 1234.5 shows as is, while 99.0 later shows as 99, so whole amounts drop their decimal
        // part.
        assertEquals("1234.5", text(R.id.home_user_balance))
        assertEquals("5%", text(R.id.home_add_money_cashback))
        // Each return to the screen refreshes the balance
        user.balance = 99.0
        // Pausing and resuming passes through onResume again, and that is where the balance is
        // asked for once more.
        screen.pause().resume()
        waitFor { text(R.id.home_user_balance) == "99" }
    }

    @Test
    fun gamesByCategoryAndFavourites() {
        val user = rule.signInPlayer(mobile = null)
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
        // The request carries the game id, and c1g1 is the first game of the first category.
        assertEquals(listOf("c1g1"), rule.server.calls("/game/updateSF1Favorite.sf1").map { it.part("gameId") })
        tap(favorite)
        waitFor { !favorite.isSelected }

        // A game opens in the web view; a company opens its category's page
        tap(games.row(1))
        waitFor { shadowOf(main).peekNextStartedActivity() != null }
        val game = shadowOf(main).nextStartedActivity
        assertEquals(WebActivity::class.java.name, game.component!!.className)
        // The tapped row is game c1g5, and its page URL is built on the server's base URL.
        assertEquals("${rule.server.baseUrl}/games/c1g5/index.html", game.getStringExtra("com.fortune.extra.webUrl"))
        val companies = sections.row(1).findViewById<RecyclerView>(R.id.category_games)
        tap(companies.row(1))
        val page = shadowOf(main).nextStartedActivity
        // The companies section opens a container page whose page class is GameCategoryFragment.
        assertEquals(GameCategoryFragment::class.java, page.getSerializableExtra("com.fortune.extra.pageClass"))

        // The favourites tab lists the player's favourites from the server
        tap(favorite)
        waitFor { favorite.isSelected }
        // Row 3 of the category items is the favourites tab, and choosing it swaps the sections
        // list to a GameInfoAdapter.
        tap(main.findViewById<RecyclerView>(R.id.home_category_items).row(3))
        waitFor { sections.adapter is GameInfoAdapter && (sections.adapter as GameInfoAdapter).datas.size == 1 }
        assertEquals("Golden Reel 1", (sections.adapter as GameInfoAdapter).datas[0].itemTitle)

        // The next start shows the categories and banners kept from this one while the server is away
        rule.server.failNext("/game/querySF1GameCategory.sf1")
        rule.server.failNext("/hall/getSF1HallData.sf1")
        val again = openMain().get()
        assertEquals(4, again.findViewById<RecyclerView>(R.id.home_category_items).adapter!!.itemCount)
        assertEquals(5, again.findViewById<Banner<*, *>>(R.id.home_game_banners).realCount)
    }

    /** Right after start-up the first refresh loads the hourly data too; a broadcast without data is an empty one */
    @Test
    fun firstRefreshAndABroadcastWithoutData() {
        rule.signedIn()
        // The broadcast route answers with no data at all.
        rule.server.post("/hall/querySF1AwardBroadcast.sf1") { null }
        val model = HomeViewModel()
        val broadcasts = mutableListOf<HomeViewModel.Update.UpdateAwardBroadcast>()
        // Collection starts before the actions are sent, so the update they produce is seen. It is
        // cancelled at the end so it does not outlive the test.
        val listening = MainScope().launch { model.homeUpdates.collect { if (it is HomeViewModel.Update.UpdateAwardBroadcast) broadcasts += it } }
        model.handleAction(HomeViewModel.Action.RefreshAll)
        model.handleAction(HomeViewModel.Action.RequestAwardBroadcast)
        // The basic-tasks request shows that the first RefreshAll also fetched the hourly data.
        waitFor { rule.server.calls("/task/getSF1BasicTasks.sf1").isNotEmpty() && broadcasts.isNotEmpty() }
        // The missing answer is turned into an empty list, not skipped.
        assertEquals(emptyList<Any>(), broadcasts.single().awardBroadcasts)
        listening.cancel()
    }

    @Test
    fun favouritesLoadOnAfterTheTabWasLeftWhileAPageLoaded() {
        val user = rule.signInPlayer(mobile = null)
        // 35 favourites make a first page of 30 and a second page of 5, which is why 30 and then
        // 35 are awaited.
        HomeRoutes.state(rule.server).run { player(user).favorites.addAll(games.take(35).map { it.id }) }
        val favourites = rule.server.post("/game/querySF1FavoriteList.sf1") { null }!!
        // The second post wraps the handler returned by the first one, adding a one-second delay
        // to page 2 only.
        rule.server.post("/game/querySF1FavoriteList.sf1") { call -> if (call.part("pageIndex") == "2") Thread.sleep(1000); favourites(call) }
        val main = openMain().get()
        val tabs = main.findViewById<RecyclerView>(R.id.home_category_items)
        val sections = main.findViewById<RecyclerView>(R.id.home_category_games)
        val shown = { (sections.adapter as? GameInfoAdapter)?.datas?.size }
        tap(tabs.row(3))
        waitFor { shown() == 30 }
        // The end of the list asks for the next page; the player leaves the tab before it comes
        sections.smoothScrollToPosition(29)
        // Two seconds let the scroll reach the end and ask for page 2, which is still inside its
        // delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        tabs.row(0).performClick()
        // A real sleep past the one-second delay lets the page-2 answer arrive while another tab
        // is shown.
        Thread.sleep(1500)
        // and, back on the tab, the end of the list asks for it again
        tap(tabs.row(3))
        sections.scrollToPosition(0)
        shadowOf(Looper.getMainLooper()).idle()
        sections.smoothScrollToPosition(sections.adapter!!.itemCount - 1)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // Reaching 35 shows that page 2 was asked for again after the return, rather than the list
        // being stuck at 30.
        waitFor { shown() == 35 }
    }

    /**
     * These are short forms of the container class names in started()'s strings, with T for the
     * translucent one.
     */
    private val C = "ContainerActivity"
    private val T = "ContainerTranslucentActivity"

    @Test
    fun bannersAndAwardBroadcast() {
        rule.signInPlayer(mobile = null)
        val main = openMain().get()
        val banner = main.findViewById<Banner<GameHallData.HallItem, HomeBannerAdapter>>(R.id.home_game_banners)
        waitFor { banner.realCount == 5 }
        val pages = banner.viewPager2.getChildAt(0) as RecyclerView
        // Each position is set without animation and its row is tapped, so opened[k] belongs to
        // position k + 1.
        val opened = (1..5).map { position ->
            banner.setCurrentItem(position, false)
            tap(pages.row(position))
            // Only the last banner's start is waited for, because the others start on the tap
            // itself.
            if (position == 5) waitFor { shadowOf(main).peekNextStartedActivity() != null }
            lastStarted()!!
        }
        // 0: a web page, 1 and 2: the app's own actions, 5: the browser, 15: the game
        assertEquals("${rule.server.baseUrl}/events/welcome.html", opened[0].getStringExtra("com.fortune.extra.webUrl"))
        assertEquals(listOf("com.game.fortune.wheel", "com.game.fortune.deposit"), listOf(opened[1].action, opened[2].action))
        assertEquals("${rule.server.baseUrl}/site/", opened[3].dataString)
        assertEquals("c1g1", opened[4].getStringExtra("com.fortune.extra.game_id"))

        // A win names its game, which opens it
        val flipper = main.findViewById<AdapterViewFlipper>(R.id.home_award_flipper)
        // The stub sends three award broadcasts.
        waitFor { flipper.adapter.count == 3 }
        val award = flipper.currentView.findViewById<TextView>(R.id.award_broadcast)
        assertTrue(award.text.toString(), award.text.startsWith("Ravi won") && award.text.endsWith("in Golden Reel 1"))
        // The home's earlier starts are read off here, so they are not taken for the game's start
        // below.
        started() // the home's own pop-ups
        (award.text as Spanned).getSpans(0, award.text.length, ClickableSpan::class.java).single().onClick(award)
        waitFor { shadowOf(main).peekNextStartedActivity() != null }
        assertEquals("c1g1", shadowOf(main).nextStartedActivity.getStringExtra("com.fortune.extra.game_id"))
    }

    @Test
    fun shortcutsAndPopUps() {
        // The device has been up a while: the hourly data is due at the first visit
        ShadowSystemClock.advanceBy(Duration.ofMinutes(11))
        rule.signInPlayer(mobile = null)
        // The bonus areas' answers (their routes are not in this area): a surprise package, an
        // active wheel and a task
        rule.server.post("/pay/getSF1SurprisePackages.sf1") { listOf(SurpriseItem(500.0, 0.2, true, 60_000)) }
        rule.server.post("/wheel/getSF1WheelConfig.sf1") { WheelConfig(remainTimeStamp = 60_000, wheelShow = listOf(WheelConfig.WheelValue(0, 0, "10"))) }
        rule.server.post("/task/getSF1BasicTasks.sf1") { RewardResponse(listOf(RewardTask("t1", "Play a game"))) }
        val main = openMain().get()
        // Without a mobile number the player is asked to bind one
        waitFor { ShadowDialog.getLatestDialog() is BindMobileDialog }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.bind_mobile_guide).performClick()
        // The reward-center entry appears once the task answer has arrived.
        waitFor { main.findViewById<View>(R.id.home_reward_center).visibility == View.VISIBLE }
        // The three pop-ups can open in any order, so they are compared as a set.
        assertEquals(setOf("$T profile.BindMobileFragment", "$T surprise.SurpriseFragment", "$T wheel.WheelFragment"), started().toSet())

        val shortcuts = listOf(R.id.home_user_info_container, R.id.home_action_add_money, R.id.home_action_service, R.id.home_action_message,
            R.id.home_action_signin, R.id.home_surprise_packages, R.id.home_reward_center)
        // One start is expected per tap, in the order of the shortcuts list.
        shortcuts.forEach { tap(main.findViewById(it)) }
        assertEquals(listOf("$C personal.PersonalFragment", "$C recharge.RechargeFragment", "$C support.SupportFragment", "$C mailbox.MailboxFragment",
            "$C signin.SignInFragment", "$T surprise.SurpriseFragment", "$T reward.RewardCenterFragment"), started())
    }

    @Test
    fun coinModeHome() {
        rule.server.cashMode = false
        rule.signInPlayer(mobile = null)
        val main = openMain().get()
        // The games of the coin mode, from the game config
        waitFor { main.findViewById<RecyclerView>(R.id.home_category_items).adapter!!.itemCount == 1 }
        // In coin mode the home shows a single category and hides the banners.
        assertEquals(View.GONE, main.findViewById<View>(R.id.home_game_banners).visibility)
        // Its sign-in is the local one, over the page
        tap(main.findViewById(R.id.home_action_signin))
        assertEquals(listOf("$T main.bonus.SignInFragment"), started())
    }
}
