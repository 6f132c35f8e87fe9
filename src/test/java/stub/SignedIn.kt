package stub

import android.content.Intent
import com.game.common.config.Config
import com.game.fortune.DataHolder
import com.game.fortune.R
import com.game.fortune.main.MainActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import unnamed.DomainConfig
import unnamed.LoginResponse

/**
 * Test helper: a new player of the stand-in, signed in as the start and the sign-in screen leave
 * the app (session, review state and mode, server addresses), with nothing of an earlier test held.
 */
fun ServerRule.signIn(): User {
    val user = server.newUser()
    Config.instance.saveUserSession(LoginResponse(user.userId, user.accessToken, user.cookieKey, user.userType, user.playerType, user.registerType))
    Config.instance.preferences.edit().putInt("com.fortune.key.review_state", server.reviewState).commit()
    Config.instance.updateRsState(user.playerType)
    DataHolder.reset()
    DataHolder.updateDomainConfig(DomainConfig(server.baseUrl, server.baseUrl, server.baseUrl, server.baseUrl, server.wsUrl))
    return user
}

/** The main screen as GameHelper.launchHome opens it, on the menu of the current mode */
fun openMain(): ActivityController<MainActivity> {
    val menu = if (Config.instance.isRsEnabled) R.menu.main_bottom_navigation_menu else R.menu.main_bottom_navigation_menu2
    val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java).putExtra("com.fortune.extra.menuRes", menu)
    return Robolectric.buildActivity(MainActivity::class.java, intent).setup()
}
