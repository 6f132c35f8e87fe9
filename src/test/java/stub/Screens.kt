package stub

import android.app.ActivityThread
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.game.common.config.Config
import com.game.common.utils.Utility
import com.game.fortune.DataHolder
import com.game.fortune.R
import com.game.fortune.main.MainActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowInstrumentation
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.util.ReflectionHelpers
import java.time.Duration
import unnamed.DomainConfig
import unnamed.LoginResponse

/**
 * Test helpers of the screens. signIn: a new player of the stand-in, signed in as the start and the sign-in screen leave
 * the app (session, review state and mode, server addresses), with nothing of an earlier test held.
 */
fun ServerRule.signIn(): User {
    val user = server.newUser()
    Config.instance.saveUserSession(LoginResponse(user.userId, user.accessToken, user.cookieKey, user.userType, user.playerType, user.registerType))
    Config.instance.preferences.edit().putInt("com.fortune.key.review_state", server.reviewState).commit()
    // A device, not an emulator (an earlier test's Config may say otherwise)
    Config.instance.isEmulatorFlag = false
    Config.instance.updateRsState(user.playerType)
    DataHolder.reset()
    DataHolder.updateDomainConfig(DomainConfig(server.baseUrl, server.baseUrl, server.baseUrl, server.baseUrl, server.wsUrl))
    // The home's looping music lasts an hour here: the shadow player's restart of a 1 s track
    // floods the main looper whenever a test moves the clock on
    ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(3_600_000, 0) }
    return user
}

/** The main screen as GameHelper.launchHome opens it, on the menu of the current mode */
fun openMain(): ActivityController<MainActivity> {
    val menu = if (Config.instance.isRsEnabled) R.menu.main_bottom_navigation_menu else R.menu.main_bottom_navigation_menu2
    val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java).putExtra("com.fortune.extra.menuRes", menu)
    return Robolectric.buildActivity(MainActivity::class.java, intent).setup()
}

/** The row of [position], once the list has laid it out */
fun RecyclerView.row(position: Int): View {
    scrollToPosition(position)
    waitFor { findViewHolderForAdapterPosition(position) != null }
    return findViewHolderForAdapterPosition(position)!!.itemView
}

/** A tap as a player makes it, a while after the last one */
fun tap(view: View) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
    view.performClick()
    shadowOf(Looper.getMainLooper()).idle()
}

/**
 * Where the screens the app starts are listed: this test's application, and the one Utility kept
 * from the first test of the run (it opens the browser and the store through the application it met)
 */
private fun startedLists(): List<ShadowInstrumentation> {
    val kept = Utility::class.java.getDeclaredField("context\$delegate").apply { isAccessible = true }.get(null) as Lazy<*>
    return listOfNotNull(RuntimeEnvironment.getApplication(), kept.takeIf { it.isInitialized() }?.value as? Application).map {
        shadowOf(ReflectionHelpers.getField<ActivityThread>(it.baseContext, "mMainThread").instrumentation)
    }.distinct()
}

/** The screen the app started last, if any (and takes it off the list) */
fun lastStarted(): Intent? = startedLists().firstNotNullOfOrNull { ReflectionHelpers.callInstanceMethod<Intent?>(it, "getNextStartedActivity") }

/** What the app started since the last call, in order: each screen, with the page it hosts */
fun started(): List<String> = generateSequence { lastStarted() }.map {
    val page = it.getSerializableExtra("com.fortune.extra.pageClass") as? Class<*>
    it.component!!.className.substringAfterLast('.') + (page?.let { " " + page.name.removePrefix("com.game.fortune.") } ?: "")
}.toList().reversed()
