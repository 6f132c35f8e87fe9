/*
 * Drives the cash mode's invite tab against the test server. Each test sets the server's users,
 * invite codes and join dates before the tab opens. openInvite picks the bottom tab and returns
 * the activity with its inner tab layout. shown finds a view on whichever inner page is resumed,
 * so every lookup follows the selected tab and returns null until that page and view exist, which
 * lets the waits poll it. The server's recorded calls confirm the paging order and the retried
 * query.
 */
package com.game.fortune.main.invite

import android.content.ClipboardManager
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.game.common.extension.withUserId
import com.game.fortune.R
import com.game.fortune.main.MainActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import com.skydoves.powerspinner.PowerSpinnerView
import java.time.Duration
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import stub.BonusRoutes
import stub.ServerRule
import stub.openMain
import stub.signInPlayer
import stub.waitFor

/** The cash mode's invite tab (on a phone tall enough for its lists) */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h780dp")
class InviteTest {
    @get:Rule
    val rule = ServerRule()

    private fun openInvite(): Pair<MainActivity, TabLayout> {
        val main = openMain().get()
        main.findViewById<BottomNavigationView>(R.id.main_navigation_view).selectedItemId = R.id.navigation_invite
        waitFor { true }
        return main to main.findViewById(R.id.invite_tab_layout)
    }

    /** The view [id] of the invite tab page shown */
    private fun <T : View> MainActivity.shown(id: Int): T? = supportFragmentManager.fragments.filterIsInstance<InviteFragment>().single()
        .childFragmentManager.fragments.filterIsInstance<InviteTabFragment>().single { it.isResumed }.requireView().findViewById(id)

    @Test
    fun theTabsShowTheRankAndThePagedFriends() {
        // With show_invite_top set to 0 there are four tabs, Top Rank first; without it, as in the
        // other test, there are three.
        rule.server.appConfig["show_invite_top"] = 0
        val user = rule.signInPlayer(mobile = null)
        // 22 friends carry the player's id as their invite code, and one more user is invited by
        // the first friend.
        val friends = List(22) { rule.server.newUser().apply { inviteCode = user.userId } }
        rule.server.newUser().inviteCode = friends[0].userId
        // Two of them joined before today
        friends.take(2).forEach { BonusRoutes.player(rule.server, it).joinedOn = LocalDate.now().minusDays(3) }
        val (main, tabs) = openInvite()
        assertEquals(listOf("Top Rank", "Refer Now", "My Rewards", "My Friends"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text })
        // This week's best inviter: 22 friends and a friend's friend
        waitFor { main.shown<TextView>(R.id.invite_top_rank1_name)?.text == user.nickname }
        // The first friend ranks second, with the one user they invited.
        assertEquals(friends[0].nickname, main.shown<TextView>(R.id.invite_top_rank2_name)!!.text.toString())

        tabs.getTabAt(3)!!.select()
        // The first page holds 20 of the 22 friends.
        waitFor { main.shown<RecyclerView>(R.id.invite_friends_bonus_list)?.adapter?.itemCount == 20 }
        val list = main.shown<RecyclerView>(R.id.invite_friends_bonus_list)!!
        assertEquals("22", main.shown<TextView>(R.id.invite_bonus_total_invited)!!.text.toString())
        // Today's count is 20 because two of the 22 friends joined three days back.
        assertEquals("20", main.shown<TextView>(R.id.invite_bonus_today_invited)!!.text.toString())
        // Flinging to the end asks for page 2, which brings the remaining two friends.
        list.fling(0, 20000)
        waitFor(Duration.ofMillis(100)) { list.adapter!!.itemCount == 22 }
        main.shown<View>(R.id.invite_tab_friends_invitation)!!.performClick()
        // The invitation control restarts the list from page 1, and that list holds a single
        // entry.
        waitFor { list.adapter!!.itemCount == 1 }
        // Pages asked for, in order: 1 and 2 for the friends, then 1 again after the switch.
        assertEquals(listOf("1", "2", "1"), rule.server.calls("/invite/getSF1InviteFriends.sf1").map { it.part("pageIndex") })
    }

    @Test
    fun rewardsComeByDaysAndSharesGiveTheServersLink() {
        val user = rule.signInPlayer(mobile = null)
        rule.server.newUser().inviteCode = user.userId
        val (main, tabs) = openInvite()
        // Without show_invite_top the Top Rank tab is absent, so index 1 is the rewards page here.
        assertEquals(3, tabs.tabCount)
        tabs.getTabAt(1)!!.select()
        waitFor { true }
        waitFor { main.shown<RecyclerView>(R.id.invite_awards_daily_list)?.adapter?.itemCount == 7 }
        val days = main.shown<RecyclerView>(R.id.invite_awards_daily_list)!!
        // The default range lists 7 days, with a reward total of Rs10 for the one invited user.
        assertEquals("Rs10", main.shown<TextView>(R.id.invite_awards_total_bonus)!!.text.toString())
        // A query answered without data ends all the same, and the range can be asked for again
        val type = main.shown<PowerSpinnerView>(R.id.invite_awards_daily_type)!!
        // post swaps the route's handler and returns the one it replaced, so the real daily answer
        // is kept while the route answers with no data.
        val daily = rule.server.post("/invite/getSF1InviteDaily.sf1") { null }!!
        type.selectItemByIndex(1)
        // The second call is the one answered with no data. Waiting for the spinner to be enabled
        // again shows that such a query still ends.
        waitFor { rule.server.calls("/invite/getSF1InviteDaily.sf1").size == 2 && type.isEnabled }
        rule.server.post("/invite/getSF1InviteDaily.sf1", daily)
        type.selectItemByIndex(0)
        // Selecting 0 and then 1 again asks for the second range once more, now answered by the
        // restored handler with 30 days.
        type.selectItemByIndex(1)
        waitFor { days.adapter!!.itemCount == 30 }

        // Copy puts the server's text and link on the clipboard; the cash mode counts no shares
        val share = main.shown<RecyclerView>(R.id.invite_share_list)!!
        waitFor { share.childCount == 4 }
        // The fourth row is the copy action.
        share.getChildAt(3).performClick()
        val clip = RuntimeEnvironment.getApplication().getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text
        assertEquals("Join me and win! My invite code: ${user.userId}\n${rule.server.baseUrl}/invite?ic=${user.userId}", clip)
        // The share count stays at 0 because the cash mode counts no shares.
        assertEquals(0, com.game.common.config.Config.instance.preferences.getInt("com.fortune.key.invite_times".withUserId, 0))
    }
}
