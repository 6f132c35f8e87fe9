/*
 * A WorkManager worker that logs a debug line, disconnects WebSocketHelper, and always reports
 * success.
 */
package com.game.fortune.utils

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import unnamed.AppLogger

class WebSocketWorker(context: Context, parameters: WorkerParameters) : Worker(context, parameters) {
    override fun doWork(): Result {
        AppLogger.tag("WebSocketManager").debug("取消任务开始执行")
        WebSocketHelper.disconnect()
        return Result.success()
    }
}
