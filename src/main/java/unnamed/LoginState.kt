/*
 * Config holds the sign-in state. isLoggedIn checks it for an access token, loginByToken saves a
 * session, and openLogin clears the user data before optionally opening LOGIN_ACTIVITY.
 */
package unnamed

import android.app.Activity
import android.content.Intent
import com.game.common.ApplicationHelper
import com.game.common.config.Config
import com.jeremyliao.liveeventbus.LiveEventBus

/**
 * The player's sign-in state: a stored access token means signed in.
 */
object LoginState {

    /** The sign-in screen of the app */
    const val LOGIN_ACTIVITY = "com.game.fortune.login.LoginActivity"

    fun isLoggedIn(): Boolean = Config.instance.hasAccessToken()

    /** Opens the sign-in screen over the page the player is on */
    fun promptLogin() {
        // Clears the session and opens sign-in but leaves the current page open. With no current
        // activity nothing happens, not even the clearing.
        ApplicationHelper.currentActivity?.let { openLogin(it, true, false) }
    }

    /** Keeps the session a token sign-in answered with; [finish] closes the calling page */
    fun loginByToken(activity: Activity, response: LoginResponse, finish: Boolean) {
        Config.instance.saveUserSession(response)
        if (finish) activity.finish()
    }

    /**
     * Ends the stored session; [launch] opens the sign-in screen and [finish] closes the calling
     * page and, as a logout, the home.
     */
    fun openLogin(activity: Activity, launch: Boolean, finish: Boolean) {
        Config.instance.clearUserData()
        if (launch) {
            // The screen is named by a string, so a wrong LOGIN_ACTIVITY fails only when launched.
            activity.startActivity(Intent().setClassName(activity, LOGIN_ACTIVITY))
        }
        if (finish) {
            // Listeners on this event key hear of the logout before the page finishes.
            LiveEventBus.get<Any>("com.fortune.action.logout_successful").post(true)
            activity.finish()
        }
    }
}
