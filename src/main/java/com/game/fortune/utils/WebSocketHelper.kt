/*
 * Keeps one app-wide WebSocketManager on a per-user fill-success URL and turns its messages into
 * deposit notifications. connect builds the socket on first use and resumes it while it is not
 * connected. disconnect pauses and drops the socket and cancels work under the "WebSocketManager"
 * tag. enqueueSocketWorker uses that same tag to schedule a WebSocketWorker. Each non-empty text
 * frame is parsed with Gson, and a type-1 message with a positive amount saves the deposit state,
 * posts two bus events and shows a notice on the current activity once it is resumed.
 */
package com.game.fortune.utils

import android.content.Context
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.withResumed
import androidx.work.BackoffPolicy
import androidx.work.WorkManager
import com.game.common.ApplicationHelper
import com.game.common.base.BaseActivity
import com.game.common.config.Config
import com.game.common.extension.prependCurrency
import com.game.common.extension.formatNumber
import com.game.common.extension.getGson
import com.game.common.extension.showToast
import com.game.common.widget.CustomDialog
import com.game.fortune.DataHolder
import com.game.fortune.R
import com.jeremyliao.liveeventbus.LiveEventBus
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.launch
import com.google.gson.reflect.TypeToken
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import unnamed.WebSocketManager
import unnamed.WebSocketMessage
import androidx.work.OneTimeWorkRequest

object WebSocketHelper {

    private val context: Context by lazy { ApplicationHelper.getApplication() }

    var socket: WebSocketManager? = null

    fun connect() {
        if (socket == null) {
            socket = createSocket()
        }

        if (socket!!.isConnected().not()) {
            socket!!.resume()
        }
    }

    fun disconnect() {
        if (socket != null) {
            if (socket!!.isConnected()) {
                socket!!.pause()
            }
            // Dropping the instance makes the next connect build a new socket. Its URL then picks
            // up the userId and apiWsUrl current at that time.
            socket = null
        }

        // Cancels the work enqueued under the same tag.
        WorkManager.getInstance(context).cancelAllWorkByTag(
                "WebSocketManager"
        )
    }

    private fun createSocket(): WebSocketManager {
        // The URL is fixed when the socket is built, so later changes to the user id reach it only
        // after disconnect and connect.
        return WebSocketManager.newBuilder()
                .url("${DataHolder.apiWsUrl}/websocket/fillSuccess/${Config.instance.userId}")
                .listener(MessageListener())
                .build()
    }

    fun enqueueSocketWorker() {
        // Cancels the work under the tag before enqueuing a new request under it.
        WorkManager.getInstance(context).cancelAllWorkByTag("WebSocketManager")

        val request = OneTimeWorkRequest.Builder(WebSocketWorker::class.java)
            .addTag("WebSocketManager")
            .setInitialDelay(10, TimeUnit.MINUTES)
            .setBackoffCriteria(
                BackoffPolicy.LINEAR,
                60,
                TimeUnit.SECONDS
            ).build()

        WorkManager.getInstance(context).enqueue(request)
    }

    class MessageListener : WebSocketListener() {

        override fun onMessage(webSocket: WebSocket, text: String) {
            super.onMessage(webSocket, text)

            // Empty frames are skipped. A null parse result is ignored in handleWebSocketMessage.
            if (text.isNotEmpty()) {
                val message: WebSocketMessage = getGson().fromJson(
                    text, object : TypeToken<WebSocketMessage>() {}.type)
                handleWebSocketMessage(message)
            }
        }
    }

    private fun handleWebSocketMessage(message: WebSocketMessage?) {
        if (message == null)
            return

        if (message.itype == 1 && message.imoney > 0.0) {
            Config.instance.saveDepositState()

            // With no current activity, the deposit state is still saved but no bus events are
            // posted and no notice is shown.
            val currentActivity = ApplicationHelper.getCurrentActivity() ?: return
            val amount = message.imoney.formatNumber().prependCurrency()
            val messageTips = String.format(currentActivity.getString(
                R.string.recharge_success_tips), amount)

            (currentActivity as? BaseActivity)?.let { owner ->
                owner.lifecycleScope.launch {
                    // withResumed holds the block until the activity is resumed. The bus events
                    // and the UI are therefore delivered only while it is in the foreground.
                    owner.withResumed {
                        LiveEventBus.get<Any>("com.fortune.action.deposit_successful").post(null)
                        LiveEventBus.get<Any>("com.fortune.action.update_user_balance").post(null)

                        // Inside a game the amount appears as a toast. Elsewhere it appears in a
                        // cancelable dialog whose yes button has no action.
                        if (owner.isInGame()) {
                            currentActivity.showToast(messageTips)
                        } else {
                            CustomDialog.createBuilder(currentActivity)
                                    .setMessage(messageTips)
                                    .setPositiveButton(currentActivity.getString(R.string.action_yes), null)
                                    .setCancelable(true)
                                    .create()
                                    .show()
                        }
                    }
                }
            }
        }
    }
}
