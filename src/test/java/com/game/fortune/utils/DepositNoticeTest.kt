/*
 * Follows a deposit from the recharge page to its notice. With payment security in state 2, a 500
 * submit starts the pay page, after which the app holds a web socket for the user. The server's
 * push returns whether it reached a listener, so pushing an empty text serves as a probe: true
 * once the socket is open, false once it is closed. Paying the order must bring a success dialog
 * and the new balance, and running the socket's delayed work must close the socket.
 */
package com.game.fortune.utils

import android.view.View
import android.widget.EditText
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.StartStopToken
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.model.WorkGenerationalId
import com.game.fortune.R
import com.game.fortune.container.ContainerActivity
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stub.MoneyRoutes.money
import stub.ServerRule
import stub.dialogMessage
import stub.nextScreen
import stub.signInPlayer
import stub.tap
import stub.text
import stub.view
import stub.waitFor
import unnamed.PaymentSecurity

/** J35: after a deposit the app listens for its payment; the socket closes when its work runs */
@RunWith(RobolectricTestRunner::class)
class DepositNoticeTest {
    @get:Rule
    val rule = ServerRule()

    @Test
    fun paidOrderIsAnnouncedAndTheSocketClosesLater() {
        val app = RuntimeEnvironment.getApplication()
        val user = rule.signInPlayer(balance = 50.0)
        rule.server.money.account(user).security = PaymentSecurity(state = 2)
        ContainerActivity.startRecharge(app)
        val page = nextScreen()!!
        waitFor { page.text(R.id.recharge_total_balance).isNotEmpty() }
        page.view<EditText>(R.id.recharge_input_amount).setText("500")
        page.view<View>(R.id.recharge_submit).tap()
        // The pay page's start marks the order as made, and only then is the socket probed.
        waitFor { shadowOf(app).nextStartedActivity != null }
        // The app listens on the user's socket (an empty text is ignored by it)
        waitFor { rule.server.push(user.userId, "") }

        rule.server.money.pay(rule.server.money.orders.values.single().id)
        // The success dialog is awaited first, and then the balance text is checked.
        waitFor { dialogMessage() != null }
        assertEquals("Your deposit of Rs500 was successful", dialogMessage())
        // The page shows the new balance: the deposit and the first deposit's bonus (7 %)
        waitFor { page.text(R.id.recharge_total_balance) == "Rs585" }

        // The socket's work waits ten minutes, then WorkManager starts it as its scheduler does
        // (WorkManager's instance outlives a test's Application: earlier tests' work shows cancelled)
        val work = WorkManager.getInstance(app).getWorkInfosByTag("WebSocketManager").get().single { it.state == WorkInfo.State.ENQUEUED }
        val manager = WorkManagerImpl.getInstance(app)
        // The spec is read on another thread and awaited with get(), and its initialDelay must be
        // 600000 ms, ten minutes.
        val spec = Executors.newSingleThreadExecutor().submit<Long> { manager.workDatabase.workSpecDao().getWorkSpec(work.id.toString())!!.initialDelay }
        assertEquals(TimeUnit.MINUTES.toMillis(10), spec.get())
        // startWork runs the enqueued job now instead of after its delay, and generation 0 names
        // the job's first version.
        manager.startWork(StartStopToken(WorkGenerationalId(work.id.toString(), 0)))
        // The probe turning false shows that the work closed the socket.
        waitFor { !rule.server.push(user.userId, "") }
    }
}
