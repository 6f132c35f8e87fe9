/*
 * Tests the coin-mode roulette on the bonus tab. Its daily allowance lives in preferences as a day
 * stamp and a used-spins count under per-user keys. Each spin uses one of ten free spins and pays
 * its prize into CoinWallet, which the tab's coin counter mirrors. One test spins on a fresh day
 * and the other seeds the allowance as already spent.
 */
package com.game.fortune.main.bonus

import android.os.Looper
import android.widget.TextView
import com.game.common.config.Config
import com.game.common.extension.withUserId
import com.game.fortune.R
import com.google.android.material.bottomnavigation.BottomNavigationView
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stub.ServerRule
import stub.openMain
import stub.signInPlayer
import unnamed.CoinWallet
import unnamed.DateUtils

@RunWith(RobolectricTestRunner::class)
class RouletteTest {
    @get:Rule
    val rule = ServerRule(cashMode = false)

    @Test
    fun theBonusTabSpinsTheRouletteForCoins() {
        rule.signInPlayer(mobile = null)
        val main = openMain().get()
        main.findViewById<BottomNavigationView>(R.id.main_navigation_view).selectedItemId = R.id.navigation_bonus
        shadowOf(Looper.getMainLooper()).idle()
        val count = main.findViewById<TextView>(R.id.roulette_count)
        // Nothing is stored for today, so all ten free spins remain.
        assertEquals("Free spins: 10", count.text.toString())

        main.findViewById<android.view.View>(R.id.roulette_spin).performClick()
        // Eight seconds of looper time let the spin run to its end before its result is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8))
        assertEquals("Free spins: 9", count.text.toString())
        val result = main.findViewById<TextView>(R.id.roulette_coin_result).text.toString()
        val coins = CoinWallet.getCoins()
        // The prize varies, so the expected text is built from the coins actually won, and zero
        // coins gives the consolation line.
        assertEquals(if (coins == 0) "Better luck next time!" else "You won $coins coins!", result)
        assertEquals(coins.toString(), main.findViewById<TextView>(R.id.roulette_coins).text.toString())
    }

    @Test
    fun usedUpSpinsAreRefused() {
        rule.signInPlayer(mobile = null)
        // Today's stamp with 10 used spins means the allowance is spent, since 10 minus 10 leaves
        // 0.
        Config.instance.preferences.edit()
            .putString("com.fortune.key.roulette_day".withUserId, DateUtils.formatNow("yyyyMMdd"))
            .putInt("com.fortune.key.roulette_times".withUserId, 10).commit()
        val main = openMain().get()
        main.findViewById<BottomNavigationView>(R.id.main_navigation_view).selectedItemId = R.id.navigation_bonus
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Free spins: 0", main.findViewById<TextView>(R.id.roulette_count).text.toString())

        main.findViewById<android.view.View>(R.id.roulette_spin).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8))
        // The spin is refused with the used-up toast instead of starting.
        assertEquals(main.getString(R.string.game_times_used_tips), ShadowToast.getTextOfLatestToast())
        assertEquals(0, CoinWallet.getCoins())
        // The refused spin leaves the stored count unchanged.
        assertEquals(10, Config.instance.preferences.getInt("com.fortune.key.roulette_times".withUserId, 0))
    }
}
