/*
 * Wraps the AppsFlyer SDK in one singleton that handles SDK start-up, conversion data, event
 * logging and deep links. init starts the SDK with the key from AppSettings and a
 * ConversionListener. That listener's callbacks feed saveConversionData, which stores the data as
 * JSON in shared preferences, keeps it in memory and uploads it through BackgroundTaskLauncher.
 * conversionData reads the data back from memory first, then from preferences, and otherwise
 * builds a fresh set of device identifiers. customerUserId, set by updateCustomerUserId, is
 * attached to every event that logEventInternal sends. The initialized flag decides whether
 * conversion callbacks after the first launch are still saved.
 */
package com.game.common

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import com.appsflyer.AppsFlyerConversionListener
import com.appsflyer.AppsFlyerLib
import com.appsflyer.attribution.AppsFlyerRequestListener
import com.appsflyer.deeplink.DeepLink
import com.appsflyer.deeplink.DeepLinkListener
import com.appsflyer.deeplink.DeepLinkResult
import com.game.common.config.Config
import com.game.common.extension.gson
import com.game.common.extension.toJson
import com.game.common.utils.Utility
import com.google.gson.reflect.TypeToken
import unnamed.AppLogger
import unnamed.AppSettings
import unnamed.BackgroundTaskLauncher

object AppsFlyerHelper {

    const val TAG = "AppsFlyer"

    /**
     * Preferences are not fetched until first use, so Config.instance must be ready by then.
     */
    private val preferencesLazy by lazy {
        Config.instance.preferences
    }

    /**
     * In-memory copy of the conversion data; when it is null or empty, the getter reloads it.
     */
    private var cachedConversionData: Map<String, Any?>? = null

    val conversionData: Map<String, Any?>
        get() {
            // The fallback from buildAttributionParams always has four keys, so once cached it is
            // kept until saveConversionData replaces it. That fallback is never written to
            // preferences.
            if (cachedConversionData.isNullOrEmpty()) {
                val json = preferences.getString("com.fortune.key.apps_flyer_data", null)
                cachedConversionData = if (json.isNullOrEmpty()) {
                    buildAttributionParams(ApplicationHelper.application)
                } else {
                    // MapTypeToken gives Gson the generic map type, so the JSON parses into
                    // Map<String, Any?>.
                    gson.fromJson(json, MapTypeToken().type)
                }
            }
            return cachedConversionData ?: mapOf()
        }

    private val preferences: SharedPreferences
        get() = preferencesLazy

    private class MapTypeToken : TypeToken<Map<String, Any?>>()

    /**
     * Only setInitialized sets this flag, and nothing in this object clears it.
     */
    private var initialized: Boolean = false

    var customerUserId: String? = null

    /**
     * Each advertising or SDK ID that comes back null is stored as an empty string, so the map
     * always holds the same four keys.
     */
    fun buildAttributionParams(context: Context) : Map<String, String> {
        return mapOf(
            "gaid" to (Config.instance.advertisingId ?: ""),
            "appsflyerUID" to (AppsFlyerLib.getInstance().getAppsFlyerUID(context) ?: ""),
            "attributionId" to (AppsFlyerLib.getInstance().getAttributionId(context) ?: ""),
            "outOfStore" to (AppsFlyerLib.getInstance().getOutOfStore(context) ?: "")
        )
    }

    fun init(context: Context) {
        val appsflyerKey = AppSettings.appsFlyerKey
        // Without a key the SDK is never initialised or started, so no conversion or attribution
        // callbacks arrive.
        if (appsflyerKey.isEmpty()) {
            AppLogger.tag(TAG).warn("The appsflyerKey is empty.")
            return
        }
        val conversionDataListener = ConversionListener(context)
        val appsFlyerLib = AppsFlyerLib.getInstance()
        appsFlyerLib.setDebugLog(Config.instance.debugMode)
        appsFlyerLib.setImeiData(Utility.androidId)
        appsFlyerLib.setCollectAndroidID(true)
        // init registers the conversion listener before start begins the session. The listener
        // keeps the given context so it can build attribution params later.
        appsFlyerLib.init(appsflyerKey, conversionDataListener, context.applicationContext)
        appsFlyerLib.start(context, appsflyerKey, InitRequestListener())
    }

    private class InitRequestListener : AppsFlyerRequestListener {
        override fun onSuccess() {
            AppLogger.tag(TAG).info("AppsFlyer init successfully.")
        }

        override fun onError(errorId: Int, message: String) {
            AppLogger.tag(TAG).error("AppsFlyer init failed.")
        }
    }

    private class ConversionListener(private val context: Context) : AppsFlyerConversionListener {
        override fun onConversionDataSuccess(data: Map<String, Any?>?) {
            AppLogger.tag(TAG).info("Conversion attribute: $data")
            // Only a Boolean true counts as a first launch; a missing key, null data or any other
            // value does not.
            val isFirstLaunch = (data?.get("is_first_launch") == true)
            // Data is saved on a first launch, or on any launch until setInitialized has been
            // called. Because of the plus, device identifiers replace SDK entries that share a
            // key; for example, an SDK "gaid" is overwritten.
            if (isFirstLaunch || !isInitialized()) {
                saveConversionData(
                    isFirstLaunch,
                    data.orEmpty() + buildAttributionParams(context)
                )
            }
        }

        override fun onConversionDataFail(error: String) {
            AppLogger.tag(TAG).error("Conversion failed: $error")
            // On failure only the device identifiers are saved, and never as a first launch, so
            // they cannot replace data already stored.
            if (!isInitialized()) {
                saveConversionData(
                    isFirstLaunch = false,
                    buildAttributionParams(context)
                )
            }
        }

        override fun onAppOpenAttribution(attributionData: Map<String, String>) {
            AppLogger.tag(TAG).info("AppOpen attribute: $attributionData")
        }

        override fun onAttributionFailure(error: String) {
            AppLogger.tag(TAG).error("Attribution failure: $error")
        }
    }

    fun saveConversionData(isFirstLaunch: Boolean, conversionData: Map<String, Any?>) {
        val oldData = preferences.getString("com.fortune.key.apps_flyer_data", null)
        // Only overwrite the stored data on a first launch or when nothing is stored yet
        if (isFirstLaunch || oldData.isNullOrEmpty()) {
            cachedConversionData = conversionData
            preferences.edit {
                putString("com.fortune.key.apps_flyer_data", conversionData.toJson())
            }
        }
        // The upload runs whether or not the stored data was replaced.
        BackgroundTaskLauncher.uploadAppsFlyer(conversionData)
    }

    fun updateCustomerUserId(customerUserId: String?) {
        // The ID is kept here so that logEventInternal attaches it to later events.
        this.customerUserId = customerUserId
        AppsFlyerLib.getInstance().setCustomerUserId(customerUserId)
        AppsFlyerLib.getInstance().setCollectAndroidID(true)
    }

    private class EventRequestListener(private val eventId: String) : AppsFlyerRequestListener {
        override fun onSuccess() {
            AppLogger.tag(TAG).info("Event $eventId send successfully!")
        }

        override fun onError(errorId: Int, errorDescription: String) {
            AppLogger.tag(TAG).error("Event $eventId send failed!  Error : $errorDescription[$errorId]")
        }
    }

    fun logEventInternal(
        eventId: String,
        name: String?,
        params: Map<String, Any?>?
    ) {
        // Caller params are added after these defaults and win on a clash; for example, params
        // holding af_content = "X" replace the name.
        val values = mutableMapOf<String, Any?>(
            "af_content" to name,
            "af_customer_user_id" to customerUserId,
            "af_event_start" to System.currentTimeMillis(),
            "androidId" to Config.instance.androidId
        )
        if (!params.isNullOrEmpty()) {
            values.putAll(params)
        }
        AppsFlyerLib.getInstance().logEvent(
            ApplicationHelper.application,
            eventId,
            values,
            EventRequestListener(eventId)
        )
    }

    fun logEvent(eventName: String, eventValues: Map<String, Any?>? = null) {
        // The event name is used both as the event ID and as af_content.
        logEventInternal(eventName, eventName, eventValues)
    }

    @JvmStatic
    fun isInitialized(): Boolean {
        return initialized
    }

    fun subscribeDeepLink() {
        AppsFlyerLib.getInstance().subscribeForDeepLink(DeepLinkHandler())
    }

    private class DeepLinkHandler : DeepLinkListener {
        override fun onDeepLinking(result: DeepLinkResult) {
            // Each outcome is only logged; the deep link data is not passed on.
            when(result.status) {
                DeepLinkResult.Status.NOT_FOUND -> {
                    AppLogger.tag(TAG).warn("AppsFlyer deep link not found.")
                }
                DeepLinkResult.Status.ERROR -> {
                    AppLogger.tag(TAG).error("AppsFlyer deep link occurred an error.")
                }
                else -> {
                    val deepLinkObj: DeepLink? = result.deepLink
                    if (deepLinkObj == null) {
                        AppLogger.tag(TAG).warn("AppsFlyer deep link came back null.")
                        return
                    }
                    AppLogger.tag(TAG).warn("AppsFlyer deep link data:$deepLinkObj")
                    if (deepLinkObj.isDeferred == true) {
                        AppLogger.tag(TAG).warn("This is a deferred deep link.")
                    } else {
                        AppLogger.tag(TAG).warn("This is a direct deep link.")
                    }
                }
            }
        }

    }

    fun setInitialized() {
        initialized = true
    }

}
