/*
 * Drives one slot-machine round end to end in coin mode under Robolectric: a coin player is signed
 * in, the home's "Slot Machine" tile is clicked and the SlotMachine screen it starts is built. A
 * spin is paid up front, the outcome is recomputed from the nine reel images against the paying
 * lines, and the result screen, its payout extra and the wallet are checked against that outcome.
 * Closing the result must make the spin button clickable again and show the new balance, and a
 * wallet short of a spin must keep its coins and raise a dialog.
 */
package com.game.slot

import android.os.Looper
import android.view.View
import android.widget.TextView
import com.game.slot.scrolling.ImageViewSmallScrolling
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stub.ServerRule
import stub.click
import stub.findViewWithTextOrNull
import stub.open
import stub.openMain
import stub.signedIn
import stub.waitFor
import unnamed.CoinWallet

/** J37: the slot machine, from the coin mode's game list */
@RunWith(RobolectricTestRunner::class)
class SlotMachineTest {
    /**
     * cashMode false makes signedIn default to player type 5 rather than 0.
     */
    @get:Rule
    val rule = ServerRule(cashMode = false)

    /**
     * A getter, so the shadow of the Application the current test runs is taken at each use.
     */
    private val app get() = shadowOf(RuntimeEnvironment.getApplication())

    /** The twelve paying lines, by reel (1 to 9, row by row) */
    private val lines = listOf(123, 456, 789, 147, 258, 369, 159, 357, 157, 359, 153, 759)

    @Test
    fun aSpinCostsItsCoinsAndPaysItsLinesThenTheResultClosesBackToTheGame() {
        rule.signedIn()
        // The spin below takes 100, leaving the 150 asserted after the click.
        CoinWallet.setCoins(250)
        // The coin home's tile, as the stand-in serves it, opens the screen its link resolves to
        val home = openMain().get()
        // The tile appears only after the home's data arrives from the server on another thread,
        // so the looper runs until a view with exactly that text exists.
        waitFor { home.window.decorView.findViewWithTextOrNull("Slot Machine") != null }
        click(home.window.decorView, "Slot Machine")
        // The cast fails the test if the tile started any other screen.
        val slot = open(app.nextStartedActivity) as SlotMachine

        slot.findViewById<View>(R.id.btnStart).performClick()
        assertEquals(150, CoinWallet.getCoins())
        // Back while the reels spin leaves the game open: the stake's result still comes
        slot.onBackPressed()
        // A finishing screen here would mean back was honoured mid-spin.
        assertFalse(slot.isFinishing)
        // Each turn moves the clock 100 ms so the reels can stop and the result screen be started;
        // peek leaves that intent queued for open below.
        waitFor(Duration.ofMillis(100)) { app.peekNextStartedActivity() != null }
        // A 0 goes first so a line's digits 1 to 9 index the images directly; value is the symbol
        // each reel stopped on.
        val reels = listOf(0) + listOf(R.id.image1, R.id.image2, R.id.image3, R.id.image4, R.id.image5, R.id.image6,
            R.id.image7, R.id.image8, R.id.image9).map { slot.findViewById<ImageViewSmallScrolling>(it).value }
        // A line pays when its three reels show one symbol: '1' - '0' is 1, so 159 reads reels 1,
        // 5 and 9; with 123 and 159 both matching, win is 2 × 120 = 240.
        val win = 120 * lines.count { line -> line.toString().map { reels[it - '0'] }.distinct().size == 1 }
        val result = open(app.nextStartedActivity)
        assertEquals(if (win > 0) WinnerScreen::class.java else LosserScreen::class.java, result.javaClass)
        // With no win the loser screen still gets 100 in winnerCoin; -1 would mean the extra was
        // never put.
        assertEquals(if (win > 0) win else 100, result.intent.getIntExtra("winnerCoin", -1))
        // The payout is in the wallet when the result opens: 150 + 240 = 390 in that example.
        assertEquals(150 + win, CoinWallet.getCoins())

        result.findViewById<View>(R.id.btnClose).performClick()
        // Runs what the close posted, so the finish and the game's refresh happen before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(result.isFinishing)
        assertTrue(slot.findViewById<View>(R.id.btnStart).isClickable)
        assertEquals("${150 + win}", slot.findViewById<TextView>(R.id.txtCoin).text)

        // Without the coins of a spin nothing spins
        CoinWallet.setCoins(50)
        // 50 is below the 100 a spin takes.
        slot.findViewById<View>(R.id.btnStart).performClick()
        assertEquals(50, CoinWallet.getCoins())
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }
}
