/*
 * Fetches install referrer data from the Play Store service when the last save is more than a day
 * old, parses its query-style string and saves the result as JSON with a timestamp in Config
 * preferences. connectIfExpired builds a client whose ReferrerStateListener, on OK, reads the
 * details on the IO dispatcher and passes them to handleReferrerDetails, which also stores an
 * invite code and uploads the map. Service disconnects and unready clients lead to delayed retries
 * that share the single referrerClient field. getReferrerParams reads the saved JSON back through
 * an in-memory cache.
 */
package com.game.common

import android.content.Context
import androidx.core.content.edit
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerClient.InstallReferrerResponse
import com.android.installreferrer.api.InstallReferrerStateListener
import com.android.installreferrer.api.ReferrerDetails
import com.game.common.config.Config
import com.game.common.extension.getGson
import com.game.common.extension.toJson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.AppLogger
import unnamed.BackgroundTaskLauncher
import com.google.gson.reflect.TypeToken
import java.util.concurrent.TimeUnit
import kotlin.math.min
import kotlin.math.pow

/**
 * Google Play Store [InstallReferrerClient] 助手类
 *
 * 负责获取用户的安装渠道、推广活动等信息，并持久化到偏好设置。
 */
object InstallReferrerHelper {

    const val TAG = "InstallReferrer"

    private val preferences by lazy {
        Config.getInstance().getPreferences()
    }

    /** 推广信息的内存缓存，避免反复从磁盘读取 */
    private var referrerCache: Map<String, Any>? = null

    /** 距上次保存超过一天时重新获取推广信息 */
    fun connectIfExpired(context: Context) {
        // A missing timestamp defaults to 0, so the elapsed time equals the current epoch time and
        // a fetch always starts on first run.
        val lastSavedDate = preferences.getLong("com.fortune.key.install_referrer_time", 0)
        val expiredTime = System.currentTimeMillis() - lastSavedDate
        // Skip if the data was saved less than one day ago
        if (expiredTime < TimeUnit.DAYS.toMillis(1)) {
            return
        }
        // A client from an earlier call that has not saved its data yet is ended first
        disconnectClient()
        startReferrerConnection(context)
    }

    /**
     * 取得推广资讯内容
     */
    fun getReferrerParams(): Map<String, Any> {
        // The disk is read when nothing is cached or the cached map is empty, so an empty result
        // is looked up again on each call.
        if (referrerCache == null || !referrerCache!!.isNotEmpty()) {
            val referrerParams: Map<String, Any>
            val cache = preferences.getString("com.fortune.key.install_referrer_date", null)
            if (cache == null || cache.isEmpty()) {
                referrerParams = emptyMap<String, Any>()
            } else {
                //创建一个类型令牌对象，它是一个数据类型为Map<String, Any>的匿名内部类
                val token = object : TypeToken<Map<String, Any>>() {}
                //获取类型令牌的类型
                referrerParams = getGson().fromJson(cache, token.type)
            }
            referrerCache = referrerParams
        }

        return referrerCache ?: emptyMap()
    }

    /** 尝试重新连接 Install Referrer 服务 */
    private fun retryConnection(context: Context) {
        // retryCount is only ever incremented, so at most three retries are scheduled over the
        // object's lifetime, after 2, 4 and 8 seconds; the exponent cap of 6 (64 seconds) is never
        // reached.
        if (retryCount < 3) {
            retryCount++
            disconnectClient()
            // 指数退避
            val delayMillis = TimeUnit.SECONDS.toMillis(2.0.pow(min(6.0, retryCount.toDouble())).toLong())
            AppExecutors.postToMainThreadDelayed({ runConnect(context) }, delayMillis)
        }
    }

    /**
     * 启动安装引荐者连接
     *
     * @param context 上下文，接受 Application Context
     */
    private fun startReferrerConnection(context: Context) {
        // The client is built on the application context and replaces any earlier one in
        // referrerClient, which the listener and disconnectClient read later.
        referrerClient = InstallReferrerClient.newBuilder(context.applicationContext).build()
        referrerClient!!.startConnection(ReferrerStateListener(context))
    }

    private fun runConnect(context: Context) {
        // Exceptions from building or starting the client on the delayed retry path are printed
        // and dropped, so no further retry follows from them.
        try {
            startReferrerConnection(context)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun disconnectClient() {
        referrerClient?.endConnection()
    }

    /**
     * 处理安装引荐者详细信息并保存参数
     *
     * @param referrerDetails 安装引荐者详细信息
     */
    private fun handleReferrerDetails(referrerDetails: ReferrerDetails) {
        val referrerParams = parseReferrer(referrerDetails.installReferrer)
        // Update Referrer data
        preferences.edit {
            // Missing keys become empty strings, so the contains checks below never see null.
            val medium = referrerParams["utm_medium"] ?: ""
            val campaign = referrerParams["utm_campaign"] ?: ""
            val content = referrerParams["utm_content"] ?: ""

            // For example utm_medium=invite_link with utm_content=ABC saves ABC as the invite
            // code; an empty content leaves any earlier saved code in place.
            if (medium.contains("invite") || campaign.contains("invite")) {
                if (content.isNotEmpty()) {
                    putString("com.fortune.key.invite_code", content)
                }
            }
            putString("com.fortune.key.install_referrer_date", referrerParams.toJson())
            // This timestamp starts the one-day window checked by connectIfExpired.
            putLong("com.fortune.key.install_referrer_time", System.currentTimeMillis())
        }

        BackgroundTaskLauncher.uploadInstallReferrer(referrerParams)

        AppLogger.tag(TAG).info("The installReferrer is ${referrerParams.toJson()}")
    }

    /**
     * 处理安装引荐者
     */
    private fun handleInstallReferrer() {
        Config.getInstance().getMainScope().launch {
            // Reading installReferrer is moved to the IO dispatcher; any exception becomes null,
            // so nothing is saved, but the client is still disconnected afterwards.
            val referrerDetails = withContext(Dispatchers.IO) {
                try {
                    referrerClient!!.installReferrer
                } catch (e: Exception) {
                    null
                }
            }
            referrerDetails?.let { handleReferrerDetails(it) }
            disconnectClient()
        }
    }

    /** 重试次数 */
    private var retryCount = 0

    /**
     * 安装引荐者状态监听器，用于安装引荐者连接情况的回调
     *
     * @property context 用于重试连接的上下文
     */
    private class ReferrerStateListener(private val context: Context) : InstallReferrerStateListener {

        override fun onInstallReferrerSetupFinished(responseCode: Int) {
            when (responseCode) {
                // Only logged; unlike onInstallReferrerServiceDisconnected, this code starts no
                // retry.
                InstallReferrerResponse.SERVICE_DISCONNECTED -> {
                    AppLogger.tag(TAG).error("Play Store service is not connected now - potentially transient state.")
                }

                InstallReferrerResponse.OK -> {
                    try {
                        // A client that reports OK but is not ready is treated as a failure and
                        // retried.
                        if (!referrerClient!!.isReady) {
                            retryConnection(context)
                            return
                        }

                        handleInstallReferrer()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        retryConnection(context)
                    }
                }

                // This and the codes below are only logged, with no retry.
                InstallReferrerResponse.SERVICE_UNAVAILABLE -> {
                    AppLogger.tag(TAG).info("Could not initiate connection to the Install Referrer service.")
                }

                InstallReferrerResponse.FEATURE_NOT_SUPPORTED -> {
                    AppLogger.tag(TAG).error("Install Referrer API not supported by the installed Play Store app.")
                }

                InstallReferrerResponse.DEVELOPER_ERROR -> {
                    AppLogger.tag(TAG).error("General errors caused by incorrect usage")
                }

                InstallReferrerResponse.PERMISSION_ERROR -> {
                    AppLogger.tag(TAG).error("The system does not allow the application to bind to the service.")
                }
            }
        }

        override fun onInstallReferrerServiceDisconnected() {
            // Try to restart the connection by calling the startConnection() method again.
            retryConnection(context)
        }
    }

    /** Parse the referrer's string value */
    private fun parseReferrer(referrer: String?): Map<String, String> {
        if (referrer.isNullOrEmpty()) {
            return emptyMap()
        }

        // For example "utm_source=google-play&utm_medium=organic" gives {utm_source=google-play,
        // utm_medium=organic}; a segment without "=" maps to an empty string, text after a second
        // "=" is dropped, a repeated key keeps its last value, and values are not URL-decoded.
        return referrer.split("&").associate {
            val pair = it.split("=")
            pair[0] to if (pair.size > 1) pair[1] else ""
        }
    }

    /**
     * Shared by the connect, listener and disconnect paths; null until the first connection
     * starts.
     */
    private var referrerClient: InstallReferrerClient? = null
}
