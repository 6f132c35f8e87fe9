/*
 * Robolectric tests drive the recharge feedback screen against the fake server that ServerRule
 * holds. Each test signs a player in, places recharge orders through the money routes, and opens
 * the feedback page either from the cash records help button or straight from an order id. A proof
 * image is then chosen through a simulated content picker and sent. Assertions check the toast or
 * dialog shown, whether the page finishes, and the call parts the server recorded. pickProof only
 * works on a page already on screen, because it reads the activity that the proof tap started for
 * a result.
 */
package com.game.fortune.recharge

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.game.fortune.R
import com.game.fortune.container.ContainerActivity
import java.io.ByteArrayInputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stub.MoneyRoutes.money
import stub.ServerRule
import stub.User
import stub.dialogMessage
import stub.nextScreen
import stub.signInPlayer
import stub.tap
import stub.view
import stub.waitFor

/** J26: a payment proof is sent for a deposit that did not arrive */
@RunWith(RobolectricTestRunner::class)
class RechargeFeedbackFlowTest {
    @get:Rule
    val rule = ServerRule()

    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Places a 500 recharge order and reads its id back from the first record of the player's
     * account; the !! fails the test if that record carries no order id.
     */
    private fun order(user: User): String = rule.server.money.run { newOrder(user, "recharge", 500.0); account(user).records.first().applyOrderId!! }

    /** The player picks [image] as the proof in the system's picker */
    private fun Activity.pickProof(image: String) {
        view<View>(R.id.recharge_feedback_proof).tap()
        // The proof tap must have started a GET_CONTENT picker for a result; its intent is reused
        // to deliver the answer.
        val picker = shadowOf(this).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT, picker.action)
        val uri = Uri.parse("content://gallery.example/$image")
        // The fake content URI streams the image name's own bytes, so two picks with the same name
        // send identical content and different names send different content.
        shadowOf(contentResolver).registerInputStreamSupplier(uri) { ByteArrayInputStream(image.toByteArray()) }
        shadowOf(this).receiveResult(picker, Activity.RESULT_OK, Intent().setData(uri))
    }

    @Test
    fun proofIsSentFromTheDepositsRecord() {
        val user = rule.signInPlayer()
        val orderId = order(user)
        // The records screen is opened with the argument 1, and the help button is tapped only
        // once the list shows at least one row.
        ContainerActivity.startCashRecords(app, 1)
        val records = nextScreen()!!
        waitFor { (records.view<RecyclerView>(R.id.cash_records_list).adapter?.itemCount ?: 0) > 0 }
        records.view<View>(R.id.cash_records_help).tap()

        val page = nextScreen()!!
        page.pickProof("receipt-1")
        page.view<View>(R.id.recharge_feedback_submit).tap()
        // Success is shown as a toast and the page closes; the server must have received exactly
        // one feedback call, naming the order placed above.
        waitFor { page.isFinishing }
        assertEquals(page.getString(R.string.recharge_feedback_submit_success), ShadowToast.getTextOfLatestToast())
        assertEquals(orderId, rule.server.calls("/pay/submitSF1RechargeFeedback.sf1").single().part("orderId"))
    }

    @Test
    fun refusedProofsShowTheirMessages() {
        val user = rule.signInPlayer()
        val first = order(user)
        val second = order(user)
        // Starts the feedback page for the given order and returns the screen it opens.
        fun open(orderId: String) = ContainerActivity.startRechargeFeedback(app, orderId).let { nextScreen()!! }
        val page = open(first)
        // No proof chosen: nothing is sent
        page.view<View>(R.id.recharge_feedback_submit).tap()
        assertEquals(page.getString(R.string.recharge_feedback_proof_empty), ShadowToast.getTextOfLatestToast())
        assertTrue(rule.server.calls("/pay/submitSF1RechargeFeedback.sf1").isEmpty())
        page.pickProof("receipt-2")
        page.view<View>(R.id.recharge_feedback_submit).tap()
        // The first order is now accepted with receipt-2, and the second order's retry below sends
        // that same picture again.
        waitFor { page.isFinishing }

        // 3022: this order's proof was already submitted; 3023: the same picture was sent for another order
        for ((orderId, image, message) in listOf(Triple(first, "receipt-3", R.string.recharge_feedback_submit_success),
            Triple(second, "receipt-2", R.string.recharge_feedback_submit_used))) {
            // Each retry opens a fresh page. For the first order the dialog must carry the success
            // string's text, and for the second the "used" string; either way the page stays open.
            val again = open(orderId)
            again.pickProof(image)
            again.view<View>(R.id.recharge_feedback_submit).tap()
            waitFor { dialogMessage() == again.getString(message) }
            assertFalse(again.isFinishing)
        }
    }
}
