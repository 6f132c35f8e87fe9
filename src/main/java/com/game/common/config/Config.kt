/*
 * Holds one process-wide set of device ids, runtime flags and the signed-in user's session, with
 * the session kept in a private SharedPreferences file named "fortune_prefs". Login data enters
 * through saveUserSession and saveUserInfo, each getter reads preferences again on every call with
 * a fixed default, and clearUserData removes the session keys. The id init methods fetch values on
 * globalScope, so their fields stay null until the launched job runs. updateRsState turns stored
 * review state, isEmulatorFlag and player type into isRsEnabled, which getRsPrefix then reads.
 */
package com.game.common.config

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import com.game.common.ApplicationHelper
import com.game.common.extension.encodeUtf8
import com.game.common.extension.withUserId
import com.game.common.utils.Utility
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import unnamed.AppLogger
import unnamed.BackgroundTaskLauncher
import unnamed.LoginResponse
import unnamed.NotchHelper
import unnamed.NotchInfo
import unnamed.OrientationManager
import unnamed.UserInfo

/**
 * The private constructor leaves the companion's lazy instance as the only way to obtain a Config.
 */
class Config private constructor() {
    /**
     * Looked up on first use, so the first read of preferences also triggers this lookup.
     */
    val context: Context by lazy { ApplicationHelper.getApplication() }

    /**
     * 使用 LazyThreadSafetyMode.SYNCHRONIZED 确保线程安全的延迟初始化。
     */
    companion object {
        /**
         * The explicit getInstance() below already takes the default getter name on the JVM, so
         * Java sees this getter as instance().
         */
        @get:JvmName("instance")
        val instance: Config by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { Config() }


        /**
         * getConfig and getInstance both return the same lazy instance.
         */
        fun getConfig() :Config = getInstance()

        fun getInstance(): Config = instance

        const val TIMEOUT_SECONDS = 60L
    }

    /**
     * Stays null until the coroutine launched by initAdvertisingId has run.
     */
    var advertisingId: String? = null
    var androidId: String? = null
    var appsFlyerId: String? = null
    var debugMode: Boolean = false
    var depositDone: Boolean = false
    /**
     * Holds the encoded device id plus package name, or an empty string when no device id was
     * found.
     */
    var uniqueIdentifier: String? = null
    var rawUniqueId: String? = null
    var isDomainConfigReceived = false
    /**
     * Read by updateRsState, so it must be set before that call.
     */
    var isEmulatorFlag = false
    var notchInfo: NotchInfo = NotchInfo()
    var queryWheelConfigOnLoad: Boolean = true
    var isUpgradeDialogShown: Boolean = false
    var isRsEnabled: Boolean = false
    var querySurprisePackagesOnLoad: Boolean = true
    var userInfo: UserInfo? = null

    val preferences: SharedPreferences by lazy {
        context.getSharedPreferences("fortune_prefs", Context.MODE_PRIVATE)
    }
    val mainScope: CoroutineScope by lazy {
        MainScope()
    }
    /**
     * The context has no dispatcher, so coroutines launched here run on Dispatchers.Default.
     */
    val globalScope: CoroutineScope by lazy {
        CoroutineScope(EmptyCoroutineContext)
    }

    /**
     * Does nothing once a non-empty id is held; the field is assigned inside the coroutine, so a
     * read right after this returns may still see null.
     */
    fun initAdvertisingId() {
        if (advertisingId.isNullOrEmpty())
            globalScope.launch {
                advertisingId = Utility.deviceAdId
                AppLogger.tag("TAG").debug("The advertisingId is $advertisingId")
            }
    }

    /**
     * Follows the same pattern as initAdvertisingId, with the id read off the calling thread.
     */
    fun initAndroidId() {
        if (androidId.isNullOrEmpty())
            globalScope.launch {
                androidId = Utility.androidId
                AppLogger.tag("TAG").debug("The androidId is $androidId")
            }
    }

    /**
     * Follows the same pattern, and an empty result leaves the next call free to retry.
     */
    fun initAppsFlyerId() {
        if (appsFlyerId.isNullOrEmpty())
            globalScope.launch {
                appsFlyerId = Utility.appsFlyerUid
                AppLogger.tag("TAG").debug("The appsflyerId is $appsFlyerId")
            }
    }

    /**
     * Each call replaces notchInfo with a new object built from the activity and the orientation
     * at that moment.
     */
    fun refreshNotchInfo(activity: Activity) {
        val notchScreen = NotchHelper.hasNotch(activity)
        notchInfo = NotchInfo(NotchHelper.getNotchType(activity), notchScreen).apply {
            updateNotchInsets(OrientationManager.getCurrentOrientation())
        }
        AppLogger.tag("TAG").debug("The notchScreen is ${notchInfo}")
    }

    /**
     * Runs on the calling thread. For device id "abc" in package "com.x", the result is the
     * encodeUtf8 form of "abccom.x", while the log prints only the raw id. An empty device id
     * leaves rawUniqueId empty, so a later call tries again.
     */
    fun initUniqueIdentifier() {
        if (rawUniqueId.isNullOrEmpty()) {
            rawUniqueId = Utility.deviceId
            uniqueIdentifier = if (rawUniqueId.isNullOrEmpty()) {
                ""
            } else {
                "$rawUniqueId${context.packageName}".encodeUtf8
            }
            AppLogger.tag("TAG").debug("The uniqueIdentifier is $rawUniqueId")
        }
    }

    /**
     * Commits synchronously. The user_name, user_local_*, user_level, review_state, sound and
     * per-user deposit keys are left in place.
     */
    fun clearUserData() {
        depositDone = false
        preferences.edit().apply {
            remove("com.fortune.key.user_id")
            remove("com.fortune.key.user_type")
            remove("com.fortune.key.user_avatar")
            remove("com.fortune.key.player_type")
            remove("com.fortune.key.register_type")
            remove("com.fortune.key.access_token")
            remove("com.fortune.key.cookie_key")
            remove("com.fortune.key.account_balance")
            commit()
        }
    }

    fun updateRsState(playerType: Int) {
        // Set isEmulatorFlag and the stored review state first. The result is true only while
        // review has not passed, off an emulator, for a NORMAL player.
        this.isRsEnabled = !isReviewPassed() && !isEmulatorFlag && playerType == PlayerType.NORMAL
    }

    /**
     * A missing key defaults to 1, which counts as passed, so isRsEnabled stays false until a
     * different value is stored.
     */
    fun isReviewPassed(): Boolean =
        preferences.getInt("com.fortune.key.review_state", 1) == 1

    /**
     * Returns an empty string when disabled, so the result can be prepended without a check.
     */
    fun getRsPrefix(): String =
        if (isRsEnabled) "Rs" else ""

    fun getUserName(): String =
        preferences.getString("com.fortune.key.user_name", "") ?: ""

    fun getUserLocalName(): String =
        preferences.getString("com.fortune.key.user_local_name", "") ?: ""

    fun getUserAvatar(): String =
        preferences.getString("com.fortune.key.user_avatar", "") ?: ""

    fun getUserLocalAvatar(): String =
        preferences.getString("com.fortune.key.user_local_avatar", "") ?: ""

    fun getCookieKey(): String =
        preferences.getString("com.fortune.key.cookie_key", "") ?: ""

    fun getRegisterType(): Int =
        preferences.getInt("com.fortune.key.register_type", 0)

    /**
     * The key carries the current user id, so user "42" writes deposit_state_42. The write uses
     * apply, which is asynchronous, unlike the commit calls elsewhere.
     */
    fun saveDepositState() {
        depositDone = true
        preferences.edit().apply {
            putBoolean("com.fortune.key.deposit_state_" + getUserId(), true)
            apply()
        }
        // A deposit changes the withdrawal amounts the app config offers, so it is queried again
        BackgroundTaskLauncher.queryAppConfig()
    }

    /**
     * A null response clears the session. For a real login, depositDone is first restored from
     * that user's stored deposit flag.
     */
    fun saveUserSession(loginResponse: LoginResponse?) {
        if (loginResponse == null) {
            clearUserData()
            return
        }
        depositDone = preferences.getBoolean(
            "com.fortune.key.deposit_state_" + loginResponse.userId,
            false
        )
        preferences.edit().apply {
            putString("com.fortune.key.user_id", loginResponse.userId)
            putString("com.fortune.key.access_token", loginResponse.accessToken)
            putString("com.fortune.key.cookie_key", loginResponse.cookieKey)
            putInt("com.fortune.key.user_type", loginResponse.userType)
            putInt("com.fortune.key.player_type", loginResponse.playerType)
            putInt("com.fortune.key.register_type", loginResponse.registerType)
            commit()
        }
    }

    /**
     * Rewrites user_id, player_type and register_type over what saveUserSession stored, and
     * testPlayUserType becomes the value getPlayerType returns.
     */
    fun saveUserInfo(info: UserInfo) {
        userInfo = info
        preferences.edit().apply {
            putString("com.fortune.key.user_id", info.userId)
            putString("com.fortune.key.user_name", info.nickname)
            putString("com.fortune.key.user_avatar", info.avaterUrl)
            putInt("com.fortune.key.player_type", info.testPlayUserType)
            putInt("com.fortune.key.register_type", info.registerType)
            commit()
        }
    }

    fun getUserId(): String =
        preferences.getString("com.fortune.key.user_id", "") ?: ""

    fun getUserType(): Int =
        preferences.getInt("com.fortune.key.user_type", 0)

    /**
     * Returns "0" when no balance is stored.
     */
    fun getAccountBalance(): String =
        preferences.getString("com.fortune.key.account_balance", "0") ?: ""

    fun getAccessToken(): String =
        preferences.getString("com.fortune.key.access_token", "") ?: ""

    /**
     * A token made only of whitespace counts as absent.
     */
    fun hasAccessToken(): Boolean = getAccessToken().isNotBlank()

    @PlayerType
    fun getPlayerType(): Int {
        // A missing key defaults to AUDIT (5), so with no stored session updateRsState sets
        // isRsEnabled to false.
        return preferences.getInt("com.fortune.key.player_type", PlayerType.AUDIT)
    }

    fun getUserLevel(): Int =
        preferences.getInt("com.fortune.key.user_level", 0)

    /**
     * withUserId makes the key per user, and sound defaults to on.
     */
    fun isSoundOn(): Boolean =
        preferences.getBoolean("com.fortune.key.switch_sound".withUserId, true)

    // The members below give the values above under the other forms their callers use

    val isSoundOn: Boolean
        /**
         * The default getter would share the JVM name isSoundOn() with the function above, so it
         * is renamed.
         */
        @JvmName("soundOn") get() = isSoundOn()

    val isReviewPassed: Boolean
        @JvmName("reviewPassed") get() = isReviewPassed()

    /**
     * The isRsEnabled property's getter already takes the JVM name isRsEnabled(), so this function
     * needs its own name.
     */
    @JvmName("rsEnabledNow")
    fun isRsEnabled(): Boolean = isRsEnabled

    val userId: String
        /**
         * Renamed because the default getter getUserId() would clash with the function; the other
         * properties here follow the same rule.
         */
        @JvmName("userIdValue") get() = getUserId()

    val rsPrefix: String
        @JvmName("rsPrefixValue") get() = getRsPrefix()

    val accessToken: String
        @JvmName("accessTokenValue") get() = getAccessToken()

    val accountBalance: String
        @JvmName("accountBalanceValue") get() = getAccountBalance()

    val userLocalName: String
        @JvmName("userLocalNameValue") get() = getUserLocalName()

    val userLocalAvatar: String
        @JvmName("userLocalAvatarValue") get() = getUserLocalAvatar()

    /**
     * The preferences property's getter already takes getPreferences() on the JVM, hence the
     * different name.
     */
    @JvmName("preferencesOf")
    fun getPreferences(): SharedPreferences = preferences

    @JvmName("mainScopeOf")
    fun getMainScope(): CoroutineScope = mainScope

    @JvmName("globalScopeOf")
    fun getGlobalScope(): CoroutineScope = globalScope

    /** Set once the player has opened the wheel page */
    var wheelOpened: Boolean = false

    /** Rows per page of the record lists */
    val recordPageSize: Int = 20

}
