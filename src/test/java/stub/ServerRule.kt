/*
 * A JUnit rule that starts a GameServer before each test and stops it after, pointing the app's
 * domain-config URL at it and resetting the singletons that outlive a test's Application:
 * preferences, config flags, the domain config and the event bus. It also makes Robolectric report
 * a validated Wi-Fi network and give every media file a length. signIn and knowServer let the
 * account helpers put a user in place without a login screen; waitFor is the loop the helpers use
 * to wait for work from server threads, and texts lists what a view shows on screen.
 */
package stub

import android.app.Activity
import android.graphics.Rect
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.game.common.config.Config
import com.game.fortune.DataHolder
import com.game.fortune.utils.WebSocketHelper
import com.jeremyliao.liveeventbus.core.LiveEventBusCore
import java.time.Duration
import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowNetworkCapabilities
import unnamed.AppSettings
import unnamed.DomainConfig
import unnamed.LoginResponse

/**
 * Test helper: runs the stand-in game server for one test and points the app at it, after the
 * Application has started (it names the real address) and before any screen opens.
 */
class ServerRule(private val cashMode: Boolean = true) : ExternalResource() {
    /**
     * Set in before, so reading it earlier throws.
     */
    lateinit var server: GameServer

    override fun before() {
        server = GameServer().start()
        // signedIn reads cashMode to choose its default player type.
        server.cashMode = cashMode
        AppSettings.domainConfigUrl = server.domainConfigUrl
        // The app's singletons outlive a test's Application: each test starts signed out, with no
        // server addresses
        Config.instance.preferences.edit().clear().commit()
        Config.instance.isUpgradeDialogShown = false
        Config.instance.isDomainConfigReceived = false
        Config.instance.isEmulatorFlag = false
        // An empty DomainConfig leaves the app with no server addresses until knowServer runs.
        DataHolder.updateDomainConfig(DomainConfig())
        // and with no events (sticky ones) or observers (earlier tests' screens) on the bus
        (LiveEventBusCore::class.java.getDeclaredField("bus").apply { isAccessible = true }
            .get(LiveEventBusCore.get()) as MutableMap<*, *>).clear()
        // The device is online: its network has reached the internet
        val network = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        val capabilities = ShadowNetworkCapabilities.newInstance()
        // VALIDATED is the capability that marks the network as having reached the internet.
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        // Set on the current active network, so queries for it return these capabilities.
        shadowOf(network).setNetworkCapabilities(network.activeNetwork, capabilities)
        // and plays the app's sounds (each ten minutes long)
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(600_000, 0) }
    }

    /** The server addresses known, as the domain config gives them */
    fun knowServer() = server.baseUrl.let { DataHolder.updateDomainConfig(DomainConfig(it, it, it, it, server.wsUrl)) }

    /** Where a launch leaves the app: the server addresses known and [user] signed in */
    fun signIn(user: User = server.newUser()): User {
        // Addresses first, then the session saved as a login answer would leave it; no request is
        // made here.
        knowServer()
        Config.instance.saveUserSession(LoginResponse(user.userId, user.accessToken, user.cookieKey, user.userType, user.playerType, user.registerType))
        return user
    }

    override fun after() {
        // The socket is closed before the server it talks to stops.
        WebSocketHelper.disconnect()
        server.stop()
        // What the app still has under way fails now, within this test, not in the next one
        Thread.sleep(300)
        // An exception thrown while draining is caught, so after itself completes.
        runCatching { shadowOf(Looper.getMainLooper()).idle() }
    }
}

/**
 * Runs the main looper until [done] holds (the server answers on other threads); [step] moves
 * the clock on at each turn.
 */
fun waitFor(step: Duration = Duration.ZERO, seconds: Int = 10, done: () -> Boolean) {
    // The deadline is wall-clock time, 10 s by default, since the server works on real threads.
    val end = System.currentTimeMillis() + seconds * 1000L
    // A view that the condition reads may not be there yet: that is a "not yet" too
    var failure: Throwable? = null
    // An exception from done counts as not yet and becomes the timeout's cause.
    while (!runCatching(done).onFailure { failure = it }.getOrDefault(false)) {
        if (System.currentTimeMillis() >= end) throw IllegalStateException("Timed out", failure)
        // A zero step runs only tasks already due; a longer one moves the clock so delayed tasks
        // run too.
        shadowOf(Looper.getMainLooper()).idleFor(step)
        // The sleep gives server threads time to answer.
        Thread.sleep(10)
    }
    // Runs what is due once done holds, so callers see a settled looper.
    shadowOf(Looper.getMainLooper()).idle()
}

/** Opens the screen the app started last, as the system would; null when it started none */
fun nextScreen(): Activity? =
    shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.let { nextPage(it).windowFocusChanged(true).get() }

/** The texts a view shows on the screen (what is hidden or off the screen is left out) */
fun texts(view: View): List<String> = when {
    // A view not shown or with no part on screen is left out along with all its children.
    !view.isShown || !view.getGlobalVisibleRect(Rect()) -> emptyList()
    view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    // Blank texts are dropped.
    view is TextView && !view.text.isNullOrBlank() -> listOf(view.text.toString())
    else -> emptyList()
}
