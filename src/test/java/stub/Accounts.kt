/*
 * Puts the app into the state a fresh launch and a sign-in leave it in against the test's
 * GameServer, and opens or clicks screens by intent or by text. launched clears DataHolder,
 * publishes the server's addresses, gives the app a copy of the server's app config and stores the
 * server's state value under the app's preference key; signedIn runs it and then signs a new
 * server user in. click relies on findViewWithTextOrNull and climbs to the nearest clickable
 * ancestor.
 */
package stub

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.game.common.config.Config
import com.game.fortune.DataHolder
import com.google.gson.Gson
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import unnamed.AppConfig

/**
 * Test helper: what a launch leaves the app with before a sign-in (the server addresses, the app
 * config and the review state), with nothing held from an earlier test.
 */
fun ServerRule.launched() = with(server) {
    DataHolder.reset()
    knowServer()
    // The Gson round trip builds a separate AppConfig, so what the app changes in it does not
    // reach the server's object.
    DataHolder.appConfig = Gson().run { fromJson(toJson(appConfig), AppConfig::class.java) }
    // commit writes synchronously, so the value is there before any screen reads it.
    Config.instance.preferences.edit().putInt("com.fortune.key.review_state", reviewState).commit()
}

/** Test helper: a player of [playerType] signed in after a launch, in the mode that gives */
fun ServerRule.signedIn(playerType: Int = if (server.cashMode) 0 else 5): User {
    launched()
    val user = signIn(server.newUser(playerType))
    // Runs after the session is saved, with the same player type the server user was made with.
    Config.instance.updateRsState(playerType)
    return user
}

/** Opens the screen [intent] names or, for an implicit intent, the one the manifest resolves it to */
fun open(intent: Intent): Activity {
    val app = RuntimeEnvironment.getApplication()
    // An implicit intent is resolved through the manifest; !! throws when no activity matches.
    val name = intent.component?.className ?: app.packageManager.resolveActivity(intent, 0)!!.activityInfo.name
    @Suppress("UNCHECKED_CAST")
    return Robolectric.buildActivity(Class.forName(name) as Class<Activity>, intent).setup().get()
}

/** Clicks the item that shows [text] (the nearest clickable view around it) */
fun click(root: View, text: String) {
    // The !! fails at once when no view shows the text.
    var view: View? = root.findViewWithTextOrNull(text)!!
    // Climbs parents until one has a click listener; a parent that is not a View makes view null
    // and the next !! throws.
    while (!view!!.hasOnClickListeners()) view = view.parent as? View
    view.performClick()
}

/**
 * Depth first in child order, matching the whole text exactly; the first match wins, and hidden
 * views count too.
 */
fun View.findViewWithTextOrNull(text: String): View? = when {
    this is TextView && this.text.toString() == text -> this
    this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).findViewWithTextOrNull(text) }
    else -> null
}
