/*
 * Holds user, account, game and server configuration data in one process-wide object. Game hall
 * data and game categories are kept in memory and also stored as JSON in KeyValueStore. When
 * memory is empty, their getters parse that JSON instead and give null if parsing fails. On first
 * access with an access token, cached app and domain config JSON is loaded from preferences, and a
 * non-empty API URL in the domain config also sets the HttpManager base URL.
 */
package com.game.fortune

import android.content.Context
import com.game.common.ApplicationHelper
import com.game.common.config.Config
import com.game.common.extension.gson
import com.game.common.extension.toJson
import com.game.common.http.HttpManager
import com.game.fortune.games.GameHelper
import com.google.gson.reflect.TypeToken
import unnamed.AccountBalance
import unnamed.AppConfig
import unnamed.CashbackInfo
import unnamed.CustomerQuestion
import unnamed.DomainConfig
import unnamed.GameCategory
import unnamed.GameHallData
import unnamed.KeyValueStore
import unnamed.PaymentSecurity
import unnamed.SurpriseItem
import unnamed.UserInfo
import unnamed.UserVipInfo
import unnamed.WheelConfig

object DataHolder {

    // Falls back to the mobile number of paymentSecurity when not set
    var phoneNumber: String? = null
        get() = if (field.isNullOrEmpty()) paymentSecurity?.mobileNo else field

    var userInfo: UserInfo? = null
    var vipInfo: UserVipInfo? = null
    var paymentSecurity: PaymentSecurity? = null
    var accountBalance: AccountBalance? = null
    var rechargeOptions: CashbackInfo? = null
    var wheelConfig: WheelConfig? = null
    var customerQuestions: List<CustomerQuestion>? = null
    var surprisePackages: List<SurpriseItem>? = null

    private var domainConfig: DomainConfig? = null

    const val HOME_CACHE_KEY = "game_cache_home"
    const val CATEGORY_CACHE_KEY = "game_cache_category"

    var gameHallData: GameHallData? = null
        get() {
            if (field != null) return field
            // The parsed value is not written back to the field, so while the field is null each
            // read opens the store and parses the JSON again.
            return try {
                KeyValueStore.open(context)
                    .getString(appendSuffix(HOME_CACHE_KEY))
                    ?.takeIf { it.isNotEmpty() }
                    ?.let { gson.fromJson<GameHallData>(it, object : TypeToken<GameHallData>() {}.type) }
            } catch (e: Exception) {
                null
            }
        }
        private set

    /**
     * Uses the same memory-then-store lookup as gameHallData, under CATEGORY_CACHE_KEY, and reset
     * does not clear it.
     */
    var gameCategory: List<GameCategory>? = null
        get() {
            if (field != null) return field
            return try {
                KeyValueStore.open(context)
                    .getString(appendSuffix(CATEGORY_CACHE_KEY))
                    ?.takeIf { it.isNotEmpty() }
                    ?.let { gson.fromJson<List<GameCategory>>(it, object : TypeToken<List<GameCategory>>() {}.type) }
            } catch (e: Exception) {
                null
            }
        }
        private set

    /**
     * appendSuffix adds this to both cache keys, so data saved under one suffix is not read back
     * under another.
     */
    private var suffix = ""

    /**
     * Stays DEFAULT until updateAppConfig receives a non-null config.
     */
    var appConfig: AppConfig = AppConfig.DEFAULT

    // 检查 Token，有 Token 则加载缓存配置
    init {
        // This block runs after the appConfig and domainConfig initializers above it. Placed
        // before them, those initializers would overwrite the values loaded here.
        if (Config.instance.hasAccessToken()) {
            val prefs = Config.instance.getPreferences()
            // 读取缓存的 App Config，赋值到内存变量
            prefs.getString("com.fortune.key.app_config", null)
                ?.takeIf { it.isNotEmpty() }
                ?.let { updateAppConfig(gson.fromJson<AppConfig>(it, object : TypeToken<AppConfig>() {}.type)) }

            // 读取缓存的 Domain Config
            prefs
                .getString("com.fortune.key.domain_config", null)
                ?.takeIf { it.isNotEmpty() }
                ?.let { updateDomainConfig(gson.fromJson<DomainConfig>(it, object : TypeToken<DomainConfig>() {}.type)) }
        }
    }

    // Helpers ------------------------------------------------

    fun reset() {
        phoneNumber = null
        userInfo = null
        vipInfo = null
        paymentSecurity = null
        accountBalance = null
        rechargeOptions = null
        customerQuestions = null
        // This clears only the in-memory copy, so the next read reloads the cached JSON.
        // gameCategory, surprisePackages, wheelConfig and domainConfig are not cleared.
        gameHallData = null
        GameHelper.clearAll()
    }

    fun saveGameCategory(gameCategory: List<GameCategory>) {
        this.gameCategory = gameCategory
        // The JSON goes under the same suffixed key that the gameCategory getter reads back.
        KeyValueStore.open(context).putString(appendSuffix(CATEGORY_CACHE_KEY), gameCategory.toJson())
    }

    fun saveGameHallData(gameHallData: GameHallData) {
        this.gameHallData = gameHallData
        KeyValueStore.open(context).putString(appendSuffix(HOME_CACHE_KEY), gameHallData.toJson())
    }

    /**
     * 更新 App Config
     */
    fun updateAppConfig(config: AppConfig?) {
        // A null config is ignored, so the previous or DEFAULT config stays in place.
        if (config != null) {
            appConfig = config
        }
    }

    fun updateDomainConfig(domainConfig: DomainConfig) {
        this.domainConfig = domainConfig
        val apiUrl = domainConfig.apiUrl
        // With a null or empty apiUrl the domain config is still stored, but HttpManager keeps its
        // previous base URL.
        if (!apiUrl.isNullOrEmpty()) {
            HttpManager.getInstance().setBaseUrl(apiUrl)
        }
    }

    private fun appendSuffix(key: String): String {
        // Example: with suffix "abc", HOME_CACHE_KEY becomes "game_cache_home.abc". With an empty
        // suffix the key is returned unchanged.
        return if (suffix.isNotEmpty()) {
            "$key.$suffix"
        } else {
            key
        }
    }

    /**
     * Like fileUrl, h5Url and apiWsUrl below, this reads the current domain config and gives an
     * empty string when none is loaded.
     */
    val domainUrl: String get() = domainConfig?.domainUrl ?: ""

    val fileUrl: String get() = domainConfig?.fileUrl ?: ""

    val h5Url: String get() = domainConfig?.h5Url ?: ""

    val apiWsUrl: String get() = domainConfig?.apiWsUrl ?: ""

    /**
     * This is false until a domain config is loaded, either from preferences in init or through
     * updateDomainConfig.
     */
    val isDomainAvailable: Boolean get() = domainConfig?.isAvailable ?: false

    // context ----------------------------------------------------------------------------------

    private val context: Context by lazy { ApplicationHelper.application }
}
