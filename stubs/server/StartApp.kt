/*
 * The start runner (a host program, not a test): runs the app in Robolectric, its host here, from
 * its launcher activity against the stand-in game server, follows the screens it opens and prints
 * each one with the texts it shows (and its open dialogs). README gives the command. Options:
 * -Dmode=coin runs the coin (audit) mode; -Dlogin=guest|phone|google signs in on the sign-in
 * screen (phone: a stand-in account 03001234567 / abc123; google: the device's account, handed
 * back by the sign-in service's stand-in); -Dupdate=force|optional offers an update; -Dtabs=true
 * taps each bottom tab of the home screen, once the pages it pops up over itself are closed.
 */
package stub

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.EditText
import com.game.common.utils.DeviceIdentifier
import com.game.fortune.R
import com.game.fortune.login.LoginActivity
import com.game.fortune.main.MainActivity
import com.game.fortune.splash.SplashActivity
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.material.bottomnavigation.BottomNavigationView
import java.time.Duration
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class StartApp {
    @get:Rule
    val rule = ServerRule(System.getProperty("mode") != "coin")

    private val app get() = shadowOf(RuntimeEnvironment.getApplication())

    /** Lets the app run on for a while (its requests, the splash time) */
    private fun settle() = repeat(30) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(30)
    }

    private fun show(screen: Activity, title: String = "Screen: ${screen.javaClass.simpleName}") {
        println(title)
        texts(screen.window.decorView).forEach { println("  $it") }
        ShadowDialog.getShownDialogs().filter { it.isShowing }.forEach { dialog ->
            println("  Dialog:")
            texts(dialog.window!!.decorView).forEach { println("    $it") }
        }
    }

    /** A tap a moment after the last one, as a person makes it */
    private fun tap(view: View) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        view.performClick()
    }

    private fun signIn(login: LoginActivity, how: String?) {
        when (how) {
            "guest" -> {
                // The player allows what the guest sign-in asks for
                app.grantPermissions(*DeviceIdentifier.getRequiredPermissions().toTypedArray())
                tap(login.findViewById(R.id.login_type_guest))
            }
            "phone" -> {
                app.grantPermissions(*DeviceIdentifier.getRequiredPermissions().toTypedArray())
                tap(login.findViewById(R.id.login_action_phone))
                login.findViewById<EditText>(R.id.login_phone_input).setText("03001234567")
                login.findViewById<EditText>(R.id.login_password_input).setText("abc123")
                tap(login.findViewById(R.id.login_submit))
            }
            "google" -> {
                tap(login.findViewById(R.id.login_type_google))
                // The sign-in service hands back the device's account
                val asked = app.nextStartedActivity
                shadowOf(login).receiveResult(asked, Activity.RESULT_OK, GoogleSignIn.answer(asked))
            }
        }
    }

    @Test
    fun start() {
        System.getProperty("update")?.let {
            rule.server.update = mapOf("versionName" to "1.9", "content" to "New games|Fixes", "isForce" to (it == "force"), "url" to "${rule.server.baseUrl}/fortune-1.9.apk")
        }
        if (System.getProperty("login") == "phone") rule.server.newUser().apply {
            mobile = "3001234567"
            password = "abc123"
        }
        var screen: Activity = Robolectric.buildActivity(SplashActivity::class.java).setup().windowFocusChanged(true).get()
        show(screen)
        // The home, and the pages it pops up over itself
        var home: MainActivity? = null
        val overHome = mutableListOf<Activity>()
        while (true) {
            if (screen is LoginActivity) signIn(screen, System.getProperty("login"))
            runCatching { waitFor(Duration.ofMillis(100)) { app.peekNextStartedActivity() != null } }
            screen = nextScreen() ?: break
            if (screen is MainActivity) home = screen else if (home != null) overHome += screen
            settle()
            show(screen)
        }
        println("(the app stays on ${screen.javaClass.simpleName})")
        val main = home
        if (main != null && System.getProperty("tabs") == "true") {
            if (overHome.isNotEmpty()) println("(the player closes the pages over the home)")
            overHome.forEach { it.finish() }
            val menu = main.findViewById<BottomNavigationView>(R.id.main_navigation_view).menu
            for (i in 0 until menu.size()) {
                tap(main.findViewById(menu.getItem(i).itemId))
                settle()
                show(main, "Tab: ${menu.getItem(i).title}")
            }
        }
    }
}
