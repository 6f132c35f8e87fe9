package com.game.fortune.main.bonus

import android.os.Looper
import android.widget.TextView
import com.game.common.config.Config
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
import stub.signIn
import unnamed.CoinWallet

@RunWith(RobolectricTestRunner::class)
class RouletteTest {
    @get:Rule
    val rule = ServerRule(cashMode = false)

    @Test
    fun theBonusTabSpinsTheRouletteForCoins() {
        rule.signIn()
        val main = openMain()
        main.findViewById<BottomNavigationView>(R.id.main_navigation_view).selectedItemId = R.id.navigation_bonus
        shadowOf(Looper.getMainLooper()).idle()
        val count = main.findViewById<TextView>(R.id.roulette_count)
        assertEquals("Free spins: 10", count.text.toString())

        main.findViewById<android.view.View>(R.id.roulette_spin).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8))
        assertEquals("Free spins: 9", count.text.toString())
        val result = main.findViewById<TextView>(R.id.roulette_coin_result).text.toString()
        val coins = CoinWallet.getCoins()
        assertEquals(if (coins == 0) "Better luck next time!" else "You won $coins coins!", result)
        assertEquals(coins.toString(), main.findViewById<TextView>(R.id.roulette_coins).text.toString())
        println("coins $coins; prefs ${Config.instance.preferences.all}")
    }
}
