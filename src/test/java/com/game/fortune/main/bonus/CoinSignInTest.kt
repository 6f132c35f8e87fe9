/*
 * Checks the coin mode's seven-day sign-in, whose progress is kept on the device and not on the
 * server. Signed days are stored as a comma-separated list of yyyyMMdd dates under a per-user
 * preference key, and each sign-in adds coins to CoinWallet. One test reaches the page from the
 * bonus tab's daily-bonus button. The other seeds the stored list and opens the page directly,
 * then taps day cells and compares the coins and the stored list.
 */
package com.game.fortune.main.bonus

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.game.common.config.Config
import com.game.common.extension.withUserId
import com.game.fortune.R
import com.game.fortune.container.ContainerTranslucentActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stub.ServerRule
import stub.nextPage
import stub.openMain
import stub.signInPlayer
import unnamed.CoinWallet

/** The coin mode's local 7-day sign-in */
@RunWith(RobolectricTestRunner::class)
class CoinSignInTest {
    @get:Rule
    val rule = ServerRule(cashMode = false)

    /**
     * This is a getter, so the key is built at each use, after sign-in has run, and not when the
     * test object is made.
     */
    private val daysKey get() = "com.fortune.key.sign_in_days".withUserId

    /**
     * BASIC_ISO_DATE gives yyyyMMdd, the same format the stored list is compared in.
     */
    private fun day(ago: Long) = LocalDate.now().minusDays(ago).format(DateTimeFormatter.BASIC_ISO_DATE)

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun theDailyBonusSignsTodayInOnce() {
        rule.signInPlayer(mobile = null)
        val main = openMain().get()
        main.findViewById<BottomNavigationView>(R.id.main_navigation_view).selectedItemId = R.id.navigation_bonus
        idle()
        main.findViewById<View>(R.id.roulette_daily_bonus).performClick()
        idle()
        val page = nextPage().get()
        val days = page.findViewById<RecyclerView>(R.id.sign_in_days)
        // There is one cell per day of the week-long streak.
        assertEquals(7, days.adapter!!.itemCount)

        days.getChildAt(0).performClick()
        idle()
        // The first day of a new streak pays 250 coins.
        assertEquals(250, CoinWallet.getCoins())
        assertEquals("You won 250 coins!", page.findViewById<TextView>(R.id.sign_in_coin_result).text.toString())
        assertEquals(day(0), Config.instance.preferences.getString(daysKey, null))
        // The roulette's coins follow
        assertEquals("250", main.findViewById<TextView>(R.id.roulette_coins).text.toString())

        // A second tap on the same day gives only the already-signed toast, and the coins stay at
        // 250.
        days.getChildAt(0).performClick()
        idle()
        assertEquals(page.getString(R.string.game_signed_tips), ShadowToast.getTextOfLatestToast())
        assertEquals(250, CoinWallet.getCoins())
    }

    @Test
    fun aStreakGoesOnFromYesterdayAndStartsAgainAfterAGap() {
        rule.signInPlayer(mobile = null)
        val app = RuntimeEnvironment.getApplication()
        // Days signed two days ago and yesterday continue the streak, so today is its third day,
        // cell index 2.
        Config.instance.preferences.edit().putString(daysKey, "${day(2)},${day(1)}").commit()
        ContainerTranslucentActivity.startSignIn(app)
        var days = nextPage().get().findViewById<RecyclerView>(R.id.sign_in_days)
        // Only today's cell, the third, signs in
        days.getChildAt(0).performClick()
        days.getChildAt(3).performClick()
        idle()
        assertEquals(0, CoinWallet.getCoins())
        days.getChildAt(2).performClick()
        idle()
        // The third streak day pays 600, counted from 0 coins.
        assertEquals(600, CoinWallet.getCoins())
        assertEquals("${day(2)},${day(1)},${day(0)}", Config.instance.preferences.getString(daysKey, null))

        // A day missed: the week starts again at its first day
        Config.instance.preferences.edit().putString(daysKey, "${day(3)},${day(2)}").commit()
        ContainerTranslucentActivity.startSignIn(app)
        days = nextPage().get().findViewById(R.id.sign_in_days)
        days.getChildAt(0).performClick()
        idle()
        // 850 is the 600 already held plus 250 for a restarted first day, and the stored list is
        // cut back to today alone.
        assertEquals(850, CoinWallet.getCoins())
        assertEquals(day(0), Config.instance.preferences.getString(daysKey, null))
    }
}
