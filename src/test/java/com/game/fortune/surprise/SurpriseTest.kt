/*
 * Checks the home screen's package offer. The surprise list must show three packages with a
 * countdown to midnight, and a chosen package is submitted only once payment security is in state
 * 2. Until then submit opens the payment-security page and creates no order. After the security
 * event is posted and the state fetched again, submit creates an unpaid 300 order and opens its
 * pay page in WebActivity. Paying it on the server sends a deposit over the web socket, and that
 * disables the package row.
 */
package com.game.fortune.surprise

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.game.fortune.R
import com.game.fortune.security.PaymentSecurityFragment
import com.game.fortune.utils.WebSocketHelper
import com.game.fortune.web.WebActivity
import com.jeremyliao.liveeventbus.LiveEventBus
import java.time.Duration
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.temporal.ChronoUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stub.MoneyRoutes.money
import stub.ServerRule
import stub.nextPage
import stub.openMain
import stub.signInPlayer
import stub.waitFor
import stub.waitForStart
import unnamed.PaymentSecurity

@RunWith(RobolectricTestRunner::class)
class SurpriseTest {
    @get:Rule
    val rule = ServerRule()

    @Test
    fun aChosenPackageNeedsPaymentSecurityThenOpensItsOrder() {
        val user = rule.signInPlayer(mobile = null)
        // The time left until midnight, as the stand-in tells it when it answers (a slow machine may take a while)
        val left = { LocalDateTime.now().until(LocalDate.now().plusDays(1).atStartOfDay(), ChronoUnit.SECONDS) }
        // Read once before the page opens and again at the assertion, bounding the countdown from
        // both sides.
        val leftBefore = left()
        // The home shows the packages by itself
        openMain()
        val page = nextPage(SurpriseFragment::class.java).get()
        waitFor { page.findViewById<RecyclerView>(R.id.surprise_list)?.adapter?.itemCount == 3 }
        val list = page.findViewById<RecyclerView>(R.id.surprise_list)
        val (h, m, s) = page.findViewById<TextView>(R.id.surprise_time_countdown).text.split(":").map { it.toLong() }
        // The countdown only falls, so it must lie between left() now and leftBefore, each widened
        // by 5 s; with leftBefore 3600 and left() 3590, anything from 3585 to 3605 passes.
        assertTrue("$h:$m:$s", h * 3600 + m * 60 + s in left() - 5..leftBefore + 5)

        list.getChildAt(1).performClick()
        val submit = page.findViewById<View>(R.id.surprise_submit)
        assertTrue(submit.isShown)
        submit.performClick()
        // The pageClass extra names the container's fragment, and no order exists yet because the
        // check stopped the submit.
        waitForStart { it.getSerializableExtra("com.fortune.extra.pageClass") == PaymentSecurityFragment::class.java }
        assertTrue(rule.server.money.orders.isEmpty())

        // The player passes the check (the payment security page tells the app so)
        rule.server.money.account(user).security = PaymentSecurity(state = 2)
        LiveEventBus.get<Any>("com.fortune.action.update_payment_security").post("")
        // A second security query shows that the event made the page read state 2 again; the one
        // second of idling lets it land before submit is tried.
        waitFor { rule.server.calls("/userInfo/getSF1PaymentSecurity.sf1").size == 2 }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        submit.performClick()
        val payPage = waitForStart { it.component?.className == WebActivity::class.java.name }
        val order = rule.server.money.orders.values.single()
        assertEquals(300.0, order.amount, 0.0)
        assertFalse(order.paid)
        assertEquals("${rule.server.baseUrl}/pay/payPage.html?orderId=${order.id}", payPage.getStringExtra("com.fortune.extra.webUrl"))

        // Once paid, the page hears of the deposit and offers the package no more
        waitFor { WebSocketHelper.socket?.isConnected() == true }
        // The socket is already connected here, so the deposit push has a listener when the order
        // is paid.
        rule.server.money.pay(order.id)
        // Row 1 is the chosen package, and its being disabled is the sign that the deposit reached
        // the page.
        waitFor { !list.getChildAt(1).isEnabled }
        assertEquals(390.0, user.balance, 0.0)
    }
}
