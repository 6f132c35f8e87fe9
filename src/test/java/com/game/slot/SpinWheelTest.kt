/*
 * Plays one spin of the coin wheel reached from a home banner in cash mode: the server's hall data
 * is set to a single wheel item, MainActivity is built with its bottom menu and the banner's first
 * row is clicked. gameScreen takes started intents off the list, dropping
 * ContainerTranslucentActivity ones, until another screen starts, and builds it. The spin's cost
 * is checked at once, the prize is derived from the angle the wheel's RotateAnimation ends at, and
 * the result screen and wallet must agree with it. Closing the result must free the spin button,
 * and a short wallet must give the no-coins toast and keep its coins.
 */
package com.game.slot

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.animation.RotateAnimation
import androidx.recyclerview.widget.RecyclerView
import com.game.fortune.container.ContainerTranslucentActivity
import com.game.fortune.main.MainActivity
import com.youth.banner.Banner
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stub.ServerRule
import stub.open
import stub.signedIn
import stub.waitFor
import stub.waitForStart
import unnamed.AppUtils
import unnamed.CoinWallet
import unnamed.GameHallData
import com.game.fortune.R as FortuneR

/** J38: the coin wheel, from a home banner */
@RunWith(RobolectricTestRunner::class)
class SpinWheelTest {
    /**
     * Default cash mode, so signedIn signs in player type 0.
     */
    @get:Rule
    val rule = ServerRule()

    private val app get() = shadowOf(RuntimeEnvironment.getApplication())

    /** The game screen the app opens, passing over the home's own pop-ups (the clock moving on by [step]) */
    private fun gameScreen(step: Duration = Duration.ZERO): Activity =
        open(waitForStart(step) { it.component?.className != ContainerTranslucentActivity::class.java.name })

    @Test
    fun aSpinCostsItsCoinsAndTheSegmentItStopsOnIsPaid() {
        rule.signedIn()
        // Every hall request gets this one card, so the banner's only row leads to the wheel
        // through detailPath spin_wheel.
        rule.server.post("/hall/getSF1HallData.sf1") {
            GameHallData(GameHallData.HallCard(item = listOf(GameHallData.HallItem("1", "Wheel", detailPath = "spin_wheel", opentType = 1))))
        }
        // 300 minus the spin's 100 gives the 200 asserted after the click.
        CoinWallet.setCoins(300)
        val home = Robolectric.buildActivity(MainActivity::class.java, Intent().putExtra("com.fortune.extra.menuRes", FortuneR.menu.main_bottom_navigation_menu)).setup().get()
        // The Banner pages through a ViewPager2, whose first child is its RecyclerView; its rows
        // exist only once the hall data has arrived, hence the wait.
        val banners = home.findViewById<Banner<*, *>>(FortuneR.id.home_game_banners).viewPager2.getChildAt(0) as RecyclerView
        waitFor { banners.childCount > 0 }
        banners.getChildAt(0).performClick()
        val wheel = gameScreen() as SpinWheel

        wheel.findViewById<View>(R.id.btnSpeen).performClick()
        assertEquals(200, CoinWallet.getCoins())
        // mToDegrees is RotateAnimation's private end angle, read by reflection from the animation
        // set on the wheel view, so it is read while that animation is still set.
        val turn = RotateAnimation::class.java.getDeclaredField("mToDegrees").apply { isAccessible = true }
            .getFloat(wheel.findViewById<View>(R.id.SpinerWheel).animation)
        // Removing 3600 (ten whole turns) leaves the stop angle at 30 degrees a segment: a turn of
        // 3690 gives (3690 - 3600) / 30 = 3, so the prize is what getSavedCoins holds for
        // DailySpin at index 3; toInt truncates, so 3705 gives 3 too.
        val prize = AppUtils.getSavedCoins("DailySpin", (turn.toInt() - 3600) / 30)
        // The clock steps 100 ms a turn so the wheel's animation ends and the result screen is
        // started.
        val result = gameScreen(Duration.ofMillis(100))
        assertEquals(if (prize > 0) WinnerScreen::class.java else LosserScreen::class.java, result.javaClass)
        // A prize of 0 leaves 200 and shows LosserScreen.
        assertEquals(200 + prize, CoinWallet.getCoins())

        // Closing the result returns to the wheel; without the coins of a spin it does not turn
        result.findViewById<View>(R.id.btnClose).performClick()
        // Runs what the close posted before the button is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(wheel.findViewById<View>(R.id.btnSpeen).isClickable)
        CoinWallet.setCoins(50)
        wheel.findViewById<View>(R.id.btnSpeen).performClick()
        assertEquals(50, CoinWallet.getCoins())
        // The wheel refuses with a toast, where the slot machine shows a dialog.
        assertEquals(wheel.getString(R.string.game_no_coins_tips), ShadowToast.getTextOfLatestToast())
    }

}
