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
import unnamed.DomainConfig
import unnamed.LoginResponse

/**
 * Test helper: a player of the stand-in who has signed in, as the splash and the sign-in screen
 * leave the app (server addresses known, session and review state stored).
 */
fun ServerRule.signIn(playerType: Int = if (server.cashMode) 0 else 5): User {
    val user = server.newUser(playerType)
    connect()
    Config.instance.saveUserSession(LoginResponse(user.userId, user.accessToken, user.cookieKey, user.userType, playerType, user.registerType))
    Config.instance.preferences.edit().putInt("com.fortune.key.review_state", server.reviewState).commit()
    Config.instance.updateRsState(playerType)
    return user
}

/** The server addresses and the app config known, as the splash leaves them */
fun ServerRule.connect() = with(server) {
    DataHolder.reset()
    DataHolder.updateDomainConfig(DomainConfig(baseUrl, baseUrl, baseUrl, baseUrl, wsUrl))
    DataHolder.appConfig = Gson().run { fromJson(toJson(appConfig), AppConfig::class.java) }
}

/** Opens the screen [intent] names or, for an implicit intent, the one the manifest resolves it to */
fun open(intent: Intent): Activity {
    val app = RuntimeEnvironment.getApplication()
    val name = intent.component?.className ?: app.packageManager.resolveActivity(intent, 0)!!.activityInfo.name
    @Suppress("UNCHECKED_CAST")
    return Robolectric.buildActivity(Class.forName(name) as Class<Activity>, intent).setup().get()
}

/** Clicks the item that shows [text] (the nearest clickable view around it) */
fun click(root: View, text: String) {
    var view: View? = root.findViewWithTextOrNull(text)!!
    while (!view!!.hasOnClickListeners()) view = view.parent as? View
    view.performClick()
}

fun View.findViewWithTextOrNull(text: String): View? = when {
    this is TextView && this.text.toString() == text -> this
    this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).findViewWithTextOrNull(text) }
    else -> null
}
