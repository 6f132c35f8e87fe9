package stub

import android.app.Activity
import android.app.Dialog
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.game.common.config.Config
import com.game.common.utils.Utility
import com.game.fortune.DataHolder
import com.game.fortune.R
import com.game.fortune.utils.WebSocketHelper
import com.google.gson.Gson
import java.time.Duration
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import unnamed.AppConfig
import unnamed.DomainConfig
import unnamed.LoginResponse
import unnamed.UserInfo

/**
 * Test helper of the money pages: a new player of the stand-in, signed in as the start and the
 * home page leave the app (session, server addresses, app config, mode, user info with [mobile]).
 */
fun ServerRule.signInPlayer(balance: Double = 0.0, mobile: String? = "3001234567"): User {
    val user = server.newUser().also { it.balance = balance; it.mobile = mobile }
    Config.instance.preferences.edit().putInt("com.fortune.key.review_state", server.reviewState).commit()
    Config.instance.saveUserSession(LoginResponse(user.userId, user.accessToken, user.cookieKey, 0, user.playerType, user.registerType))
    Config.instance.isEmulatorFlag = false
    Config.instance.updateRsState(user.playerType)
    DataHolder.reset()
    DataHolder.appConfig = Gson().run { fromJson(toJson(server.appConfig), AppConfig::class.java) }
    DataHolder.updateDomainConfig(DomainConfig(server.baseUrl, server.baseUrl, server.baseUrl, server.baseUrl, server.wsUrl))
    DataHolder.walletInfo = UserInfo(user.userId, cmobileno = mobile)
    WebSocketHelper.socket = null
    // The app's singletons outlive a test's Application: the one that opens links uses this test's
    val links = Utility::class.java.getDeclaredField("context\$delegate").apply { isAccessible = true }.get(Utility) as Lazy<*>
    links.javaClass.getDeclaredField("_value").apply { isAccessible = true }.set(links, RuntimeEnvironment.getApplication())
    return user
}

/** A user's click: the app drops a second click on a view within 500 ms */
fun View.tap() {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
    performClick()
    shadowOf(Looper.getMainLooper()).idle()
}

fun <T : View> Activity.view(id: Int): T = findViewById(id)

fun Activity.text(id: Int): String = view<TextView>(id).text.toString()

/** The message of the dialog showing last (the app's CustomDialog), or null */
fun dialogMessage(): String? = (ShadowDialog.getLatestDialog() as Dialog?)?.takeIf { it.isShowing }
    ?.findViewById<TextView>(R.id.dialog_custom_message)?.text?.toString()

/** Confirms the dialog showing last */
fun confirmDialog() = ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_custom_button_positive).tap()
