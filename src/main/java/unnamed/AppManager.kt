/*
 * Holds app-wide state in one object: a lazily loaded font, the current test-user record, and thin
 * pass-throughs to CoinWallet, SoundEffects and BackgroundTaskLauncher. initSdks sets up sound
 * effects and caches the font, so it should run before screens ask for either. setTestUser must be
 * called before handleTestPlayerLogin, or that method does nothing but close the activity.
 */
package unnamed

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import androidx.core.content.edit
import com.game.common.ApplicationHelper
import com.game.common.config.Config

object AppManager {
    private var font: Typeface? = null

    /**
     * Loads the asset font on the first call and returns the cached one after that. There is no
     * locking, so two first calls at the same time may each load it.
     */
    fun getFont(): Typeface {
        if (font != null) {
            @Suppress("SENSELESS_COMPARISON") return font!!
        }
        val typeface = Typeface.createFromAsset(ApplicationHelper.getApplication().assets, "carter_one.ttf")
        font = typeface
        return typeface
    }

    // 存储用户信息
    private var currentUser: GameCheckEvent? = null
    /**
     * Always finishes the activity. It first stores player type 0 and starts the package's
     * "<package>.main" action in a cleared task only if a user is set, its testPlayUserType is 0,
     * and review has not passed.
     */
    fun handleTestPlayerLogin(activity: Activity) {
        currentUser?.let {
            if (it.testPlayUserType == 0) {
                if (!Config.instance.isReviewPassed) {
                    Config.instance.preferences.edit {
                        putInt("com.fortune.key.player_type", 0)
                    }
                    val intent = Intent("${activity.packageName}.main").apply {
                        setPackage(activity.packageName)
                        addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    }
                    activity.startActivity(intent)
                }
            }
        }
        activity.finish()
    }

    fun initSdks() {
        val app = ApplicationHelper.getApplication()
        SoundEffects.init(app)
        getFont()
    }

    /**
     * Read from CoinWallet on every access, so it is never a cached copy.
     */
    val coins: Int get() = CoinWallet.getCoins()

    fun releaseResources() {
        SoundEffects.release()
    }

    fun setAvatar(avatarUrl: String?) {
        CoinWallet.avatar = avatarUrl
    }

    fun setTestUser(user: GameCheckEvent?) {
        currentUser = user
    }

    fun setNickname(nickname: String?) {
        CoinWallet.nickname = nickname
    }

    fun setSoundOn(on: Boolean) {
        SoundEffects.setSoundOn(on)
    }

    fun onLoginRequired() {
        if (!Config.instance.isReviewPassed) {
            BackgroundTaskLauncher.uploadGameTimes()
        }
    }
}
