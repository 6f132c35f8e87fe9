/*
 * Exercises WebActivity and GameHelper.openGame against games served by the test server. A game
 * page loads in the WebFragment's WebView, which is kept off the window behind a progress overlay
 * that climbs past 95 % but stays below 100 until onPageFinished, and leaving through the game
 * menu asks first. A plain page shows a ProgressBar, nests the windows it opens, and closes
 * through the JavaScript bridge. openGame picks its target by openType; open returns the last
 * started Intent, or null when nothing started.
 */
package com.game.fortune.web

import android.app.Activity
import android.content.Intent
import android.content.ComponentName
import android.content.IntentFilter
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.fragment.app.FragmentActivity
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.view.children
import com.game.fortune.R
import com.game.fortune.games.GameHelper
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stub.HomeRoutes
import stub.ServerRule
import stub.lastStarted
import stub.nextScreen
import stub.signInPlayer
import stub.waitFor
import unnamed.GameDetail

@RunWith(RobolectricTestRunner::class)
class WebActivityTest {
    @get:Rule
    val rule = ServerRule()

    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Expects exactly one WebFragment on the screen, whose content view is the WebView whose
     * shadow records loads and clients.
     */
    private fun webViewOf(screen: Activity) =
        (screen as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<WebFragment>().single().getContentView() as WebView

    private fun open(detail: GameDetail): Intent? {
        GameHelper.openGame(app, detail)
        return lastStarted()
    }

    @Test
    fun gamePlaysInTheWebViewAndAsksBeforeLeaving() {
        rule.signInPlayer(mobile = null)
        GameHelper.openGame(app, HomeRoutes.state(rule.server).game("c1g1").detail())
        val screen = nextScreen()!!
        val webView = webViewOf(screen)
        assertEquals("${rule.server.baseUrl}/games/c1g1/index.html", shadowOf(webView).lastLoadedUrl)
        // Not attached yet, because the overlay covers the page until it has loaded.
        assertFalse(webView.isAttachedToWindow)
        // The loading overlay runs until the page has loaded, then the game menu shows
        val progress = { screen.findViewById<TextView>(R.id.game_progress_value)?.text?.removeSuffix("%")?.toString()?.toFloatOrNull() }
        // progress() strips the % sign and yields null when the view is gone or its text is not a
        // number, and null counts as 0 here.
        waitFor(Duration.ofMillis(100)) { (progress() ?: 0f) > 95 }
        // and holds there while the page loads
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertTrue(progress()!! < 100)
        // Robolectric's WebView loads nothing, so the client's onPageFinished is called directly
        // to end the loading.
        shadowOf(webView).webViewClient.onPageFinished(webView, shadowOf(webView).lastLoadedUrl)
        // The overlay is removed, so its value view is no longer found, and the WebView is
        // attached in its place.
        waitFor(Duration.ofMillis(100)) { screen.findViewById<TextView>(R.id.game_progress_value) == null }
        assertTrue(webView.isAttachedToWindow)
        screen.findViewById<View>(R.id.game_menu_home).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // The home button only shows a dialog, and the screen finishes after the positive button.
        assertTrue(dialog.isShowing && !screen.isFinishing)
        dialog.findViewById<View>(R.id.dialog_custom_button_positive).performClick()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun pageShowsItsProgressOpensWindowsAndClosesThroughTheJavaScriptBridge() {
        rule.signInPlayer(mobile = null)
        WebActivity.startWithTitleAndUrl(app, "Welcome", "${rule.server.baseUrl}/events/welcome.html")
        val screen = nextScreen()!!
        val webView = webViewOf(screen)
        // A page that is no game shows its loading progress, and a window it opens nests in it
        assertTrue(screen.findViewById<ViewGroup>(R.id.content_container).children.any { it is ProgressBar })
        // A Message carrying a WebViewTransport, as WebView passes to onCreateWindow; the client
        // fills in the new WebView.
        val window = Message.obtain(Handler(Looper.getMainLooper())).apply { obj = webView.WebViewTransport() }
        assertTrue(shadowOf(webView).webChromeClient.onCreateWindow(webView, false, true, window))
        // The new window is added as the last child of the page's WebView.
        assertEquals(webView.getChildAt(webView.childCount - 1), (window.obj as WebView.WebViewTransport).webView)
        val bridge = shadowOf(webView).getJavascriptInterface(AndroidJavaScript.JAVASCRIPT_NAME) as AndroidJavaScript
        bridge.jsClose()
        // The bridge's close takes effect through the main looper, so the looper is idled before
        // the finish check.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun gameOpensByItsOpenType() {
        rule.signInPlayer(mobile = null)
        val games = HomeRoutes.state(rule.server)
        // 1: the web view, upright or landscape by screenType, for a page or HTML
        assertEquals(WebActivity::class.java.name, open(games.game("c1g1").detail())!!.component!!.className)
        assertEquals(WebLandscapeActivity::class.java.name, open(games.game("c1g35").detail())!!.component!!.className)
        // For an HTML game the markup travels in the webHtml extra instead of a URL.
        assertEquals("<p>Royal Table Classic</p>", open(games.game("c3html").detail())!!.getStringExtra("com.fortune.extra.webHtml"))
        // 0, and 1 without a web address: a link inside the app
        val link = open(games.game("slot1").detail())!!
        assertEquals(listOf("com.game.fortune://slot_machine", app.packageName), listOf(link.dataString, link.`package`))
        // A game URL in the app's own scheme opens inside the app, even with openType 1.
        assertEquals(app.packageName, open(GameDetail(gameUrl = "com.game.fortune://spin_wheel", openType = 1))!!.`package`)
        // 2: the browser
        val browser = open(games.game("c3web").detail())!!
        assertEquals(listOf(Intent.ACTION_VIEW, "${rule.server.baseUrl}/games/c3web/", null), listOf(browser.action, browser.dataString, browser.`package`))
        // 3: the installed app, else its store page
        assertEquals("market://details?id=com.example.royaltable", open(games.game("c3app").detail())!!.dataString)
        installApp("com.example.royaltable")
        assertEquals("com.example.royaltable", open(games.game("c3app").detail())!!.component!!.packageName)
        // Nothing to open: the player is told
        assertNull(open(GameDetail(openType = 1)))
        assertEquals(app.getString(R.string.home_game_error_tips),
            ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.dialog_custom_message).text.toString())
    }

    /**
     * Registers a launcher activity named name.Main, so the package manager reports the package as
     * installed with a launch Intent.
     */
    private fun installApp(name: String) {
        val main = ComponentName(name, "$name.Main")
        shadowOf(app.packageManager).addActivityIfNotPresent(main)
        shadowOf(app.packageManager).addIntentFilterForActivity(main, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
    }
}
