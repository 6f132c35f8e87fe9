/*
 * Drives the VIP tab against the test server for a player given deposits and a loss for yesterday.
 * The level-1 page's two bonuses are claimed, the pager steps through higher levels, and the
 * add-cash button opens the deposit page. shown finds the resumed level page inside the VIP
 * fragment, so lookups follow the pager. Each level's figures come from a per-level query, whose
 * handler is swapped for a slow one to check that quick taps still ask for every level.
 */
package com.game.fortune.main.vip

import android.view.View
import android.widget.TextView
import com.game.fortune.R
import com.game.fortune.main.MainActivity
import com.game.fortune.recharge.RechargeFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stub.BonusRoutes
import stub.ServerRule
import stub.openMain
import stub.signInPlayer
import stub.tap
import stub.waitFor
import stub.waitForStart

@RunWith(RobolectricTestRunner::class)
class VipTest {
    @get:Rule
    val rule = ServerRule()

    /** The level page the pager shows */
    private fun shown(main: MainActivity): View = main.supportFragmentManager.fragments.filterIsInstance<VipFragment>().single()
        .childFragmentManager.fragments.filterIsInstance<VipInfoFragment>().single { it.isResumed }.requireView()

    @Test
    fun theLevelsBonusesAreClaimedAndAddCashOpensTheDeposit() {
        val user = rule.signInPlayer(mobile = null)
        BonusRoutes.player(rule.server, user).apply {
            // With these figures the player is at VIP 1, with both bonuses ready to claim.
            deposits = 150.0
            lossYesterday = 200.0
        }
        val main = openMain().get()
        main.findViewById<BottomNavigationView>(R.id.main_navigation_view).selectedItemId = R.id.navigation_vip
        waitFor { main.findViewById<TextView>(R.id.vip_level_current)?.text?.toString() == "VIP 1" }
        val level = main.findViewById<TextView>(R.id.vip_level_current)

        shown(main).findViewById<View>(R.id.vip_signin_bonus_card).performClick()
        waitFor { shown(main).findViewById<View>(R.id.vip_signin_bonus_claimed).visibility == View.VISIBLE }
        // The sign-in bonus brings the balance to 1.0, and the cashback then brings it to 3.0, so
        // the cashback adds 2.0.
        assertEquals(1.0, user.balance, 0.0)
        waitFor(Duration.ofSeconds(1)) { true }
        shown(main).findViewById<View>(R.id.vip_cashback_bonus_card).performClick()
        waitFor { shown(main).findViewById<View>(R.id.vip_cashback_bonus_claimed).visibility == View.VISIBLE }
        assertEquals(3.0, user.balance, 0.0)

        // The next level is shown from its own figures, with nothing to claim
        main.findViewById<View>(R.id.vip_level_next).performClick()
        // The next level is fetched by its number and shown as VIP 2. Its bonus cards are disabled
        // because it is not the player's level.
        waitFor(Duration.ofMillis(100)) { level.text.toString() == "VIP 2" && rule.server.calls("/vip/getSF1LevelVipInfo.sf1").isNotEmpty() }
        assertEquals("2", rule.server.calls("/vip/getSF1LevelVipInfo.sf1").single().part("level"))
        assertFalse(shown(main).findViewById<View>(R.id.vip_signin_bonus_card).isEnabled)
        // Moving on again before a level's figures arrive asks for the next level's too
        val levels = rule.server.post("/vip/getSF1LevelVipInfo.sf1") { null }!!
        // Wraps the captured handler so it answers after a second, and both taps land before the
        // first answer arrives.
        rule.server.post("/vip/getSF1LevelVipInfo.sf1") { call -> Thread.sleep(1000); levels(call) }
        tap(main.findViewById(R.id.vip_level_next))
        tap(main.findViewById(R.id.vip_level_next))
        // Two quick taps from VIP 2 reach VIP 4, and every level on the way is still queried: 2,
        // then 3 and 4.
        waitFor(Duration.ofMillis(100)) { level.text.toString() == "VIP 4" && rule.server.calls("/vip/getSF1LevelVipInfo.sf1").size == 3 }
        assertEquals(listOf("2", "3", "4"), rule.server.calls("/vip/getSF1LevelVipInfo.sf1").map { it.part("level") })

        shown(main).findViewById<View>(R.id.vip_add_cash).performClick()
        // The deposit page opens as a container activity whose pageClass extra names
        // RechargeFragment.
        waitForStart { it.getSerializableExtra("com.fortune.extra.pageClass") == RechargeFragment::class.java }
    }
}
