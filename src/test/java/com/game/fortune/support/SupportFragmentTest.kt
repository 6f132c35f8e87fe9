/*
 * Drives the help page against the test server rule through two entry points: a signed-in player
 * reaches it from the personal page's service menu, and a signed-out one from the sign-in screen's
 * customer button. The question list must load the type 2 groups, expand a group and then a
 * question to show its answer, and keep its cached copy when the next query fails. Both paths end
 * in contactUs. It presses the service dialog's action and splits the browser Intent that starts
 * into the page address and the Base64 JSON parameters, which the tests then compare field by
 * field.
 */
package com.game.fortune.support

import android.content.Intent
import android.os.Looper
import android.util.Base64
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.game.common.utils.Utility
import com.game.fortune.R
import com.game.fortune.container.ContainerActivity
import com.game.fortune.login.LoginActivity
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stub.ServerRule
import stub.launched
import stub.nextScreen
import stub.signedIn
import stub.waitFor

/** J30: the help questions and the customer service, from a page's service menu and the sign-in screen */
@RunWith(RobolectricTestRunner::class)
class SupportFragmentTest {
    @get:Rule
    val rule = ServerRule()

    /**
     * A getter, so each call wraps the Application of the current test rather than one fixed when
     * the class was built.
     */
    private val app get() = shadowOf(RuntimeEnvironment.getApplication())

    /** The customer-service page the dialog's action opens, with its decoded parameters */
    private fun contactUs(): Pair<String, Map<String, String>> {
        // Utility opens pages from the Application it kept first (a lazy): here, this test's one
        val lazy = Utility::class.java.getDeclaredField("context\$delegate").apply { isAccessible = true }.get(null)
        // context$delegate is the backing field Kotlin gives a by-lazy property, and setting the
        // lazy object's _value swaps what it returns without running its initializer again.
        lazy.javaClass.getDeclaredField("_value").apply { isAccessible = true }.set(lazy, RuntimeEnvironment.getApplication())
        // Precondition: the latest dialog must hold dialog_service_action, and both tests open one
        // with a click before calling this.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_service_action).performClick()
        // nextStartedActivity takes the Intent off the shadow's queue, and the ACTION_VIEW check
        // shows the page was handed out as a plain view of its address.
        val url = app.nextStartedActivity.let { assertEquals(Intent.ACTION_VIEW, it.action); it.dataString!! }
        // Everything after encodeStr= is taken as Base64 without line wraps, so encodeStr must be
        // the last parameter; in '…/index.html?a=1&encodeStr=XYZ' only XYZ is decoded.
        val json = String(Base64.decode(url.substringAfter("encodeStr="), Base64.NO_WRAP))
        // The page is the text before '?', and every JSON member must be a primitive so that
        // asString can turn it into a string entry.
        return url.substringBefore('?') to JsonParser.parseString(json).asJsonObject.entrySet().associate { it.key to it.value.asString }
    }

    @Test
    fun questionsByTypeExpandAndContactUsOpensTheServicePage() {
        val user = rule.signedIn()
        ContainerActivity.startPersonal(RuntimeEnvironment.getApplication())
        shadowOf(nextScreen()!!).clickMenuItem(R.id.menu_service)
        val support = nextScreen()!!
        val list = { support.findViewById<RecyclerView>(R.id.support_question_list) }
        // Signed in with the cash features: the three groups of type 2, then the contact footer
        waitFor { list()?.adapter?.itemCount == 4 && list().childCount == 4 }
        // single() also asserts that the questions were queried exactly once on the first open.
        assertEquals("2", rule.server.calls("/customer/querySF1Questions.sf1").single().part("type"))
        val group = list().getChildAt(1)
        assertEquals("Games", group.findViewById<TextView>(R.id.support_question_group).text)
        group.findViewById<View>(R.id.support_question_title).performClick()
        val questions = group.findViewById<RecyclerView>(R.id.support_question_children)
        assertEquals(View.VISIBLE, questions.visibility)
        // The click makes the child list visible at once, but its two question rows bind on a
        // later layout pass, hence the wait.
        waitFor { questions.childCount == 2 }
        questions.getChildAt(0).performClick()
        val answer = questions.getChildAt(0).findViewById<TextView>(R.id.support_sub_question_content)
        assertEquals(View.VISIBLE, answer.visibility)
        assertEquals("Answer 1 about games.", answer.text)

        // The footer sits at position 3, and scrolling and then idling the main looper lays it out
        // so findViewHolderForAdapterPosition does not return null.
        list().scrollToPosition(3)
        shadowOf(Looper.getMainLooper()).idle()
        list().findViewHolderForAdapterPosition(3)!!.itemView.findViewById<View>(R.id.support_service_action).performClick()
        val (page, params) = contactUs()
        // The parameters must carry the signed-in user's id, token and cookie key, and sourceType
        // 2 marks this entry where the sign-in screen sends 0.
        assertEquals("${rule.server.baseUrl}/lcw2-customerService/index.html", page)
        assertEquals(user.userId, params["uId"])
        assertEquals(user.accessToken, params["accessToken"])
        assertEquals(user.cookieKey, params["ckky"])
        assertEquals("2", params["sourceType"])

        // Cached: shown again at once; a failed query keeps it, with one contact footer
        support.finish()
        // Only the next query fails, so the reopened page has to live on what it cached.
        rule.server.failNext("/customer/querySF1Questions.sf1")
        ContainerActivity.startSupport(RuntimeEnvironment.getApplication())
        val cached = nextScreen()!!.findViewById<RecyclerView>(R.id.support_question_list).adapter!!
        assertEquals(4, cached.itemCount)
        // The second recorded call proves that the refresh was attempted before the count is
        // checked again.
        waitFor { rule.server.calls("/customer/querySF1Questions.sf1").size == 2 }
        // Sleeping and idling about 200 ms gives the failed answer time to reach the adapter,
        // which must still hold 4 items: not emptied, and no second footer.
        repeat(10) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle() }
        assertEquals(4, cached.itemCount)
    }

    @Test
    fun theSignInScreenOpensTheServiceSignedOut() {
        rule.launched()
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<View>(R.id.login_action_customer).performClick()
        val params = contactUs().second
        // Signed out, the service page gets sourceType 0 and an empty uId.
        assertEquals("0", params["sourceType"])
        assertEquals("", params["uId"])
    }
}
