package stub

import com.game.common.config.Config
import com.game.fortune.DataHolder
import com.google.gson.Gson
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
    DataHolder.updateDomainConfig(DomainConfig(baseUrl, baseUrl, baseUrl, baseUrl, wsUrl))
    DataHolder.appConfig = Gson().run { fromJson(toJson(appConfig), AppConfig::class.java) }
}
