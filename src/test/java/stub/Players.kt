package stub

import android.app.Activity
import com.game.common.config.Config
import com.game.fortune.DataHolder
import com.game.fortune.games.GameHelper
import com.game.fortune.main.MainActivity
import org.robolectric.Robolectric
import unnamed.DomainConfig
import unnamed.LoginResponse

/**
 * Test helper: a new player of the stand-in, signed in as the app keeps a session after its start
 * (the review state the server tells, the domain config, the session).
 */
fun ServerRule.signIn(): User {
    val user = server.newUser()
    Config.instance.preferences.edit().putInt("com.fortune.key.review_state", server.reviewState).commit()
    Config.instance.saveUserSession(
        LoginResponse(user.userId, user.accessToken, user.cookieKey, user.userType, user.playerType, user.registerType)
    )
    DataHolder.updateDomainConfig(DomainConfig(server.baseUrl, server.baseUrl, server.baseUrl, server.baseUrl, server.wsUrl))
    return user
}

/** Opens the main screen the way the app's start does (GameHelper.launchHome) */
fun openMain(): MainActivity {
    GameHelper.launchHome(Robolectric.buildActivity(Activity::class.java).setup().get())
    return nextScreen() as MainActivity
}
