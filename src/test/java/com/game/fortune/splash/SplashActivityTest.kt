/*
 * Tests of the splash screen, from launch to either the sign-in screen or the home screen. Each
 * test puts a session in Config or leaves it empty, builds SplashActivity against the fake server,
 * and waits for the next started activity. The first test also checks that the token sign-in
 * replaces the stored token, that the config, update and review state requests are made, that an
 * invite code is read from the clipboard once the window has focus, and that home opens only after
 * the minimum time has passed. The others cover a retried domain fetch, a refused token, and the
 * coin-mode menu.
 */
package com.game.fortune.splash

import android.content.ClipData
import android.content.ClipboardManager
import android.os.Looper
import com.game.common.config.Config
import com.game.fortune.R
import com.game.fortune.login.LoginActivity
import com.game.fortune.main.MainActivity
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stub.ServerRule
import stub.waitFor
import unnamed.LoginResponse

/** J1: the launch, from the launcher screen to the sign-in or the home screen */
@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    @get:Rule
    val rule = ServerRule()

    private val app get() = shadowOf(RuntimeEnvironment.getApplication())

    /**
     * Keeps a session for user 10001 with the given token; playerType defaults to 0.
     */
    private fun saveSession(token: String, playerType: Int = 0) =
        Config.instance.saveUserSession(LoginResponse("10001", token, "ck", playerType = playerType))

    @Test
    fun savedTokenSignsInAndHomeOpensWithTheModesMenuAfterTheMinimumTime() {
        val user = rule.server.newUser()
        val saved = user.accessToken
        saveSession(saved)
        RuntimeEnvironment.getApplication().getSystemService(ClipboardManager::class.java)
            .setPrimaryClip(ClipData.newPlainText("invite", "ic=AB12"))

        // The window gains focus once shown, and the clipboard can be read
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().windowFocusChanged(true)
        // The token sign-in answers with a new session, which is kept; the app config and the
        // update are asked for on the side
        val update = { rule.server.calls("/public/getSF1ForceUpdateConf.sf1") }
        // Waits until the stored token equals the server's new one rather than the saved one, the
        // config and update requests have been made, and an invite code has been stored.
        waitFor {
            Config.instance.accessToken.let { it != saved && it == user.accessToken } &&
                rule.server.calls("/data/getFrontSF1Conf.sf1").isNotEmpty() && update().isNotEmpty() &&
                Config.instance.preferences.contains("com.fortune.key.invite_code")
        }
        assertEquals(user.userId, Config.instance.userId)
        assertEquals(0, Config.instance.preferences.getInt("com.fortune.key.review_state", -1))
        assertEquals("18", update().single().query("versionCode"))
        // The clip text "ic=AB12" is stored as the code AB12.
        assertEquals("AB12", Config.instance.preferences.getString("com.fortune.key.invite_code", null))
        // Every one of these requests finished while the splash still holds off on starting home.
        assertNull("the splash stays its minimum time", app.peekNextStartedActivity())
        // Back from a system dialog, the launch is not started again
        splash.pause().resume()
        Thread.sleep(1000)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        assertEquals(1, rule.server.calls("/userInfo/querySF1ReviewState.sf1").size)
        val home = app.nextStartedActivity
        assertEquals(MainActivity::class.java.name, home.component!!.className)
        assertEquals(R.menu.main_bottom_navigation_menu, home.getIntExtra("com.fortune.extra.menuRes", 0))
        assertNull(app.nextStartedActivity)
    }

    @Test
    fun failedDomainConfigIsFetchedAgain() {
        // The worker's own retry fails too, so the splash asks again 2 s later
        rule.server.failNext("/domain/addresses.json", 2)
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        waitFor(Duration.ofMillis(100)) { app.peekNextStartedActivity() != null }
        // Three calls are expected: the first, the worker's retry, and the splash's later request,
        // which succeeds. With no saved session, the sign-in screen opens.
        assertEquals(3, rule.server.calls("/domain/addresses.json").size)
        assertEquals(LoginActivity::class.java.name, app.nextStartedActivity.component!!.className)
    }

    @Test
    fun aTokenTheServerRefusesOpensTheSignIn() {
        saveSession("expired")
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        waitFor(Duration.ofMillis(100)) { app.peekNextStartedActivity() != null }
        // The refused token is sent once, the sign-in screen opens, and the stored token is
        // cleared to an empty string.
        assertEquals(1, rule.server.calls("/user/tokenSF1Login.sf1").size)
        assertEquals(LoginActivity::class.java.name, app.nextStartedActivity.component!!.className)
        assertEquals("", Config.instance.accessToken)
    }

    @Test
    fun coinModeOpensTheCoinMenu() {
        // With cash mode off and playerType 5, home opens with the second bottom navigation menu.
        rule.server.cashMode = false
        saveSession(rule.server.newUser().accessToken, playerType = 5)
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        waitFor(Duration.ofMillis(100)) { app.peekNextStartedActivity() != null }
        assertEquals(R.menu.main_bottom_navigation_menu2, app.nextStartedActivity.getIntExtra("com.fortune.extra.menuRes", 0))
    }
}
