/*
 * Drives the coin mode's share tab against the test server. It tries a share through an installed
 * app, a share through a missing app and three copies of the link, and after each checks the
 * per-user share count kept in the app's preferences. The package manager shadow gets one activity
 * that answers text ACTION_SEND, so only the first share row finds a target. The count then feeds
 * the roulette, which is checked last on the bonus tab.
 */
package com.game.fortune.main.invite

import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.game.common.config.Config
import com.game.common.extension.withUserId
import com.game.fortune.R
import com.google.android.material.bottomnavigation.BottomNavigationView
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stub.ServerRule
import stub.openMain
import stub.signInPlayer

/** The coin mode's share tab: the player's store link, shares counted per day for extra roulette spins */
@RunWith(RobolectricTestRunner::class)
class InviteAdsTest {
    @get:Rule
    val rule = ServerRule(cashMode = false)

    @Test
    fun sharesOfTheLinkAreCountedPerDay() {
        val user = rule.signInPlayer(mobile = null)
        val app = RuntimeEnvironment.getApplication()
        // One sharing app is installed, the other is not
        val facebook = ComponentName("com.facebook.katana", "com.facebook.katana.Share")
        // The activity is registered first and its filter added after it, so the first share row
        // resolves to this package; the second row's app stays uninstalled.
        shadowOf(app.packageManager).addActivityIfNotPresent(facebook)
        shadowOf(app.packageManager).addIntentFilterForActivity(facebook, IntentFilter(Intent.ACTION_SEND).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataType("text/plain")
        })
        val main = openMain().get()
        val tabs = main.findViewById<BottomNavigationView>(R.id.main_navigation_view)
        tabs.selectedItemId = R.id.navigation_invite2
        // Lets the tab's queued work run, so the share list is laid out before its rows are read.
        shadowOf(Looper.getMainLooper()).idle()
        val list = main.findViewById<RecyclerView>(R.id.invite_share_list)
        // Read again on each call. The key is scoped to the signed-in user, so the count starts at
        // 0 for this new player.
        val times = { Config.instance.preferences.getInt("com.fortune.key.invite_times".withUserId, 0) }

        list.getChildAt(0).performClick()
        val chooser = shadowOf(app).nextStartedActivity
        // The chooser wraps the real share intent. That intent is aimed at the installed package
        // and carries the link with its query URL-encoded, so the user id follows %3D.
        val share = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("com.facebook.katana", share.`package`)
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.contains("utm_content%3D${user.userId}"))
        assertEquals(1, times())

        list.getChildAt(1).performClick()
        // A missing app shows a toast instead of starting anything, and the count stays unchanged.
        assertEquals("Please install WhatsApp first.", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(app).nextStartedActivity)
        assertEquals(1, times())

        // Copies count too, up to three shares a day
        repeat(3) {
            list.getChildAt(2).performClick()
            // Advances the main looper by a second, so each click's work runs before the next
            // click.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        }
        val clip = app.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text.toString()
        // The whole referrer query is URL-encoded into the link, so the clip is compared against
        // the encoded form.
        assertTrue(clip.endsWith("referrer=" + "utm_source=google&utm_medium=invite&utm_content=${user.userId}&anid=invite".let {
            java.net.URLEncoder.encode(it, "UTF-8")
        }))
        // One share plus three copies would make 4, but the count stops at three a day.
        assertEquals(3, times())

        // Each share is a free spin more of the roulette
        tabs.selectedItemId = R.id.navigation_bonus
        shadowOf(Looper.getMainLooper()).idle()
        // The 13 includes the three counted shares.
        assertEquals("Free spins: 13", main.findViewById<TextView>(R.id.roulette_count).text.toString())
    }
}
