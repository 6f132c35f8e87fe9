/*
 * The start runner (a host program, not a test): runs the app in Robolectric, its host here, from
 * its launcher activity against the stand-in game server, follows the screens it opens and prints
 * each one with the texts it shows. README gives the command; -Dmode=coin runs the coin (audit)
 * mode, -Dlogin=guest signs in as a guest on the sign-in screen.
 */
package stub

import android.app.Activity
import android.os.Looper
import android.view.View
import com.game.common.utils.DeviceIdentifier
import com.game.fortune.login.LoginActivity
import com.game.fortune.splash.SplashActivity
import java.time.Duration
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartApp {
    @get:Rule
    val rule = ServerRule(System.getProperty("mode") != "coin")

    private fun show(screen: Activity, settle: Boolean = true) {
        // Give the screen time to load what it shows
        if (settle) repeat(30) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(30)
        }
        println("Screen: ${screen.javaClass.simpleName}")
        texts(screen.window.decorView).forEach { println("  $it") }
    }

    @Test
    fun start() {
        var screen: Activity = Robolectric.buildActivity(SplashActivity::class.java).setup().windowFocusChanged(true).get()
        show(screen, false)
        while (true) {
            if (screen is LoginActivity && System.getProperty("login") == "guest") {
                // The player allows what the guest sign-in asks for
                shadowOf(screen.application).grantPermissions(*DeviceIdentifier.getRequiredPermissions().toTypedArray())
                screen.findViewById<View>(com.game.fortune.R.id.login_type_guest).performClick()
            }
            val app = RuntimeEnvironment.getApplication()
            runCatching { waitFor(Duration.ofMillis(100), seconds = 5) { shadowOf(app).peekNextStartedActivity() != null } }
                .onFailure { println("(the app stays on this screen)") }
            screen = nextScreen() ?: break
            show(screen)
        }
    }
}
