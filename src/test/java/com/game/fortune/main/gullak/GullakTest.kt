/*
 * Tests the gullak tab in cash mode. openGullak seeds the player's saved amount and
 * payment-security state on the stub money routes, then switches to the tab. It waits until both
 * the three-level list and the payment-security query have arrived. breakLevel then taps one
 * level's break button. With enough savings and passed security, breaking creates an order and
 * opens the payment web page. Paying that order on the stub and resuming the activity makes the
 * savings be read again.
 */
package com.game.fortune.main.gullak

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.game.fortune.R
import com.game.fortune.security.PaymentSecurityFragment
import com.game.fortune.web.WebActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stub.MoneyRoutes.money
import stub.ServerRule
import stub.dialogTexts
import stub.openMain
import stub.signInPlayer
import stub.waitFor
import stub.waitForStart
import unnamed.PaymentSecurity

@RunWith(RobolectricTestRunner::class)
class GullakTest {
    @get:Rule
    val rule = ServerRule()

    /**
     * This advances 1.1 s of main-looper time rather than running only due tasks, so work posted
     * with a delay also runs.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))

    private fun openGullak(piggy: Double, security: Int): Pair<org.robolectric.android.controller.ActivityController<*>, RecyclerView> {
        val user = rule.signInPlayer(mobile = null)
        rule.server.money.account(user).piggy = piggy
        rule.server.money.account(user).security = PaymentSecurity(state = security)
        val main = openMain()
        main.get().findViewById<BottomNavigationView>(R.id.main_navigation_view).selectedItemId = R.id.navigation_gullak
        // The list can show before the security state is known, and what a break does depends on
        // that state, so both are waited for.
        waitFor {
            main.get().findViewById<RecyclerView>(R.id.piggy_data_list)?.adapter?.itemCount == 3 &&
                rule.server.calls("/userInfo/getSF1PaymentSecurity.sf1").isNotEmpty()
        }
        idle()
        return main to main.get().findViewById(R.id.piggy_data_list)
    }

    private fun breakLevel(list: RecyclerView, i: Int) {
        // Scrolling first makes the row at i laid out. findViewHolderForAdapterPosition returns
        // null for rows that aren't attached.
        list.scrollToPosition(i)
        idle()
        list.findViewHolderForAdapterPosition(i)!!.itemView.findViewById<View>(R.id.piggy_break_amount).performClick()
        idle()
    }

    @Test
    fun breakingALevelOpensItsOrderAndTheSavingsFollowThePayment() {
        // This uses 600 saved and security state 2. The second test uses state 0, which sends the
        // player to payment security instead.
        val (main, list) = openGullak(600.0, 2)
        val user = rule.server.users.values.last()
        val saved = main.get().findViewById<TextView>(R.id.piggy_save_amount)
        assertEquals("Rs600", saved.text.toString())

        // Level 3 asks more than is saved
        breakLevel(list, 2)
        assertTrue(main.get().getString(R.string.gullak_not_enough) in dialogTexts())
        ShadowDialog.getLatestDialog().dismiss()

        // Index 1 fits within the savings, so a confirmation asks to break it.
        breakLevel(list, 1)
        assertTrue(dialogTexts().any { it.startsWith("Break your") })
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.dialog_custom_button_positive).performClick()
        val payPage = waitForStart { it.component?.className == WebActivity::class.java.name }
        val order = rule.server.money.orders.values.single()
        // Breaking that level makes one order for 500, paid through the stub's pay page.
        assertEquals(500.0, order.amount, 0.0)
        assertEquals("${rule.server.baseUrl}/pay/payPage.html?orderId=${order.id}", payPage.getStringExtra("com.fortune.extra.webUrl"))

        // Paid on the payment page: back on the piggy, its savings are read again
        main.pause()
        rule.server.money.pay(order.id)
        main.resume()
        idle()
        // The savings text changes only after the refreshed query answers, so it is waited for.
        waitFor { saved.text.toString() == "Rs300" }
        assertEquals(800.0, user.balance, 0.0)
    }

    @Test
    fun breakingNeedsPassedPaymentSecurity() {
        // With security state 0, the tap opens the payment-security page and no order is made.
        val (main, list) = openGullak(600.0, 0)
        breakLevel(list, 0)
        waitForStart { it.getSerializableExtra("com.fortune.extra.pageClass") == PaymentSecurityFragment::class.java }
        assertTrue(rule.server.money.orders.isEmpty())

        // The rules tell the part of each bet saved
        main.get().findViewById<View>(R.id.piggy_rule_help).performClick()
        idle()
        assertTrue(dialogTexts().any { it.startsWith("3. 5% of your bets") })
    }
}
