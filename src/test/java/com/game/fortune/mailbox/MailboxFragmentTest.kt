/*
 * Exercises the mailbox screen against the stub server held by ServerRule. Each test signs a user
 * in, seeds messages with AccountRoutes.send, and opens the mailbox either from the home screen's
 * message button or directly through ContainerActivity.startMailbox. It then checks the list, the
 * read-state requests the server recorded and the home badge. List loading and server replies land
 * later on the main looper, so each check runs inside waitFor or after idling the looper. The READ
 * constant names the read-state route, so the second test can count those requests.
 */
package com.game.fortune.mailbox

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.game.fortune.R
import com.game.fortune.container.ContainerActivity
import com.game.fortune.main.MainActivity
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stub.AccountRoutes
import stub.ServerRule
import stub.findViewWithTextOrNull
import stub.nextScreen
import stub.signedIn
import stub.waitFor

/** J14: the mailbox, from the home screen's message button */
@RunWith(RobolectricTestRunner::class)
class MailboxFragmentTest {
    /**
     * JUnit makes a new test instance, and so a new ServerRule, for each test method. Seeded
     * users, messages and recorded calls are therefore not shared between tests.
     */
    @get:Rule
    val rule = ServerRule()

    @Test
    fun openingAMessageMarksItReadAndTheUnreadCountFollows() {
        val user = rule.signedIn()
        AccountRoutes.send(rule.server, user, "Welcome", "Welcome to the hall")
        // Only the second message is kept, because the test later watches its iread flag change on
        // the server side.
        val bonus = AccountRoutes.send(rule.server, user, "Bonus", "A bonus is waiting")
        // The menu extra selects the cash mode's bottom navigation, and setup() drives the
        // activity up to resumed.
        val home = Robolectric.buildActivity(
            MainActivity::class.java,
            Intent().putExtra("com.fortune.extra.menuRes", R.menu.main_bottom_navigation_menu)
        ).setup()
        val badge = home.get().findViewById<TextView>(R.id.home_message_count)
        // Both seeded messages are unread, so the badge must read 2 and be visible before the
        // mailbox opens.
        waitFor { badge.text == "2" && badge.visibility == View.VISIBLE }

        home.get().findViewById<View>(R.id.home_action_message).performClick()
        // Pausing home here lets the later resume() act as the return to it, which is when the
        // badge is expected to change.
        home.pause()
        val mailbox = nextScreen()!!
        val list = mailbox.findViewById<RecyclerView>(R.id.messages_list)
        // The adapter count and the attached child count are both checked, because getChildAt
        // below needs laid-out row views and not only adapter items.
        waitFor { list.adapter!!.itemCount == 2 && list.childCount == 2 }
        val first = list.getChildAt(0)
        // Bonus was sent after Welcome yet is row 0, so the list shows the newest message first.
        assertEquals("Bonus", first.findViewById<TextView>(R.id.mailbox_title).text)
        first.performClick()
        // The tap expands the row at once. The server's read flag changes only after the request
        // lands, so that flag is waited for.
        assertEquals(View.VISIBLE, first.findViewById<View>(R.id.mailbox_content).visibility)
        waitFor { bonus.iread == 1 }

        mailbox.finish()
        home.resume()
        // One of the two messages was opened, so the badge drops from 2 to 1.
        waitFor { badge.text == "1" }
    }

    @Test
    fun onlyTheFirstOpeningOfAnUnreadMessageIsSent() {
        val user = rule.signedIn()
        // Setting iread to 1 on the stored message makes Old already read, so opening it must send
        // nothing.
        AccountRoutes.send(rule.server, user, "Old", "Seen before").iread = 1
        val unread = AccountRoutes.send(rule.server, user, "New", "Not seen")
        ContainerActivity.startMailbox(RuntimeEnvironment.getApplication())
        val mailbox = nextScreen()!!
        // The view is looked up again on each call, because the list may not be inflated yet when
        // the screen starts. The safe call lets the condition stay false until it is.
        val list = { mailbox.findViewById<RecyclerView>(R.id.messages_list) }
        waitFor { list()?.childCount == 2 }
        // Row 1 is Old, because the newest comes first. Tapping it checks that a read message
        // sends no request.
        list().getChildAt(1).performClick()
        // opened, closed, opened again
        repeat(3) { list().getChildAt(0).performClick() }
        // Once the first read request arrives, the looper keeps being drained for about 200 ms.
        // Any extra requests from the repeated taps then have time to arrive before they are
        // counted.
        waitFor { rule.server.calls(READ).isNotEmpty() }
        repeat(10) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle() }
        // single() fails if New's three taps sent more than one request, or if Old sent any.
        assertEquals(unread.id, rule.server.calls(READ).single().part("id"))
    }

    @Test
    fun coinModeShowsTheEmptyListWithoutAQuery() {
        // With this player type the mailbox is expected to show its empty state without asking the
        // server for the list.
        rule.signedIn(playerType = 5)
        ContainerActivity.startMailbox(RuntimeEnvironment.getApplication())
        val mailbox = nextScreen()!!
        // Idling 1.5 s of looper time lets any delayed load run before the missing query is
        // asserted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        assertNotNull(mailbox.window.decorView.findViewWithTextOrNull(mailbox.getString(com.game.common.R.string.status_empty)))
        assertTrue(rule.server.calls("/message/querySF1MessageList.sf1").isEmpty())
    }

    private companion object {
        const val READ = "/message/updateSF1ReadState.sf1"
    }
}
