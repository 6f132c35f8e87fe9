/*
 * Brings the app to the state of a player who has just started it and reached home, and opens the
 * screens the app then starts. signInPlayer drains what earlier tests left, resets the app's
 * singletons and flags, signs in, loads the front config synchronously and repoints Utility's
 * context at this test's Application. waitForStart and the nextPage overloads take started intents
 * off Robolectric's list and build their activities, openMain starts home as the app's start does,
 * and dialogTexts gathers every text of the last dialog, hidden or not.
 */
package stub

import android.app.Activity
import android.content.Intent
import android.os.Looper
import com.game.common.MediaPlayerManager
import com.game.common.config.Config
import com.game.common.extension.withUserId
import com.game.common.http.HttpManager
import com.game.common.utils.Utility
import com.game.fortune.DataHolder
import com.game.fortune.games.GameHelper
import com.game.fortune.main.MainActivity
import com.game.fortune.utils.WebSocketHelper
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import unnamed.SF1Api
import unnamed.UserInfo

/**
 * Test helper: a new player of the stand-in (with [balance] and a bound [mobile]), signed in as the
 * app is after its start and home (the review state and app config the server tells, the domain
 * config, the session, the mode, the wallet's user info), with none of an earlier test's player's
 * data in the app's singletons.
 */
fun ServerRule.signInPlayer(balance: Double = 0.0, mobile: String? = "3001234567"): User {
    // Balance and mobile are set on the server's user before sign-in, so the server answers with
    // them.
    val user = server.newUser().also { it.balance = balance; it.mobile = mobile }
    // The device has been up a while (the home refreshes its slower data every ten minutes of it)
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(11))
    // (what an earlier test's screens left waiting has run by now: none of the screens it starts is this test's)
    while (lastStarted() != null) continue
    DataHolder.reset()
    DataHolder.surprisePackages = null
    // Cleared beside reset, with the flags below set so both are queried on load.
    DataHolder.wheelConfig = null
    // on a phone, not an emulator
    Config.instance.isEmulatorFlag = false
    Config.instance.queryWheelConfigOnLoad = true
    Config.instance.querySurprisePackagesOnLoad = true
    // Drops any socket an earlier test left open.
    WebSocketHelper.disconnect()
    // Written before signIn, as a launch would have left it.
    Config.instance.preferences.edit().putInt("com.fortune.key.review_state", server.reviewState).commit()
    signIn(user)
    Config.instance.updateRsState(user.playerType)
    // The player has the music off (Robolectric's stand-in of a looping player can spin for ever)
    Config.instance.preferences.edit().putBoolean("com.fortune.key.switch_sound".withUserId, false).commit()
    MediaPlayerManager.isMusicEnabled = false
    // runBlocking waits for the server's front config before the app config is updated; a failing
    // request throws here.
    DataHolder.updateAppConfig(runBlocking { HttpManager.getInstance().create(SF1Api::class.java).getFrontConfig().data })
    // Carries the same mobile as the server's user.
    DataHolder.userInfo = UserInfo(user.userId, cmobileno = mobile)
    // The app's singletons outlive a test's Application: the one that opens links uses this test's
    val links = Utility::class.java.getDeclaredField("context\$delegate").apply { isAccessible = true }.get(Utility) as Lazy<*>
    links.javaClass.getDeclaredField("_value").apply { isAccessible = true }.set(links, RuntimeEnvironment.getApplication())
    return user
}

/** Opens the screen the app started (the oldest not yet opened), as the system would, kept in its controller */
fun nextPage(intent: Intent? = null): ActivityController<Activity> {
    // Taking the intent removes it from the started list, so each call gets a different one.
    val started = intent ?: shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
    @Suppress("UNCHECKED_CAST")
    val type = Class.forName(started.component!!.className) as Class<Activity>
    return Robolectric.buildActivity(type, started).setup()
}

/** Waits until the app starts a screen that [match]es, passing over the others it starts (the clock moving on by [step]) */
fun waitForStart(step: Duration = Duration.ZERO, match: (Intent) -> Boolean): Intent {
    val app = shadowOf(RuntimeEnvironment.getApplication())
    var found: Intent? = null
    // The step moves the clock at each wait turn, so starts that are timed can happen.
    waitFor(step) {
        // Each turn takes started intents one by one, dropping those that do not match, and breaks
        // when the list is empty: with a translucent screen then a game started, the first is
        // dropped and the game kept.
        while (found == null) found = app.nextStartedActivity?.takeIf(match) ?: if (app.peekNextStartedActivity() == null) break else null
        found != null
    }
    // Reached only with a match, since waitFor throws on timeout first.
    return found!!
}

/** Waits for the page (ContainerActivity's fragment class) the app opens, and opens it */
fun nextPage(fragment: Class<*>): ActivityController<Activity> =
    nextPage(waitForStart { it.getSerializableExtra("com.fortune.extra.pageClass") == fragment })

/** Opens the main screen the way the app's start does (GameHelper.launchHome) */
fun openMain(): ActivityController<MainActivity> {
    // launchHome needs an Activity to start from, so a bare one is built; nextPage then opens the
    // intent it started, cast to MainActivity unchecked.
    GameHelper.launchHome(Robolectric.buildActivity(Activity::class.java).setup().get())
    @Suppress("UNCHECKED_CAST")
    return nextPage() as ActivityController<MainActivity>
}

/** The texts a view holds (with its children's), shown or not */
private fun allTexts(view: android.view.View): List<String> = when (view) {
    is android.view.ViewGroup -> (0 until view.childCount).flatMap { allTexts(view.getChildAt(it)) }
    is android.widget.TextView -> listOf(view.text.toString())
    else -> emptyList()
}

/** The texts of the dialog shown last */
fun dialogTexts(): List<String> = org.robolectric.shadows.ShadowDialog.getLatestDialog()?.window?.decorView?.let { allTexts(it) }.orEmpty()
