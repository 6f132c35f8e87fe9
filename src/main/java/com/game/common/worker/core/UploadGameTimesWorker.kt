/*
 * Uploads the game record through the model's uploadGameRecord call on the view model's scope and
 * sends each result to a singleton collector. The collector needs no worker reference. A success
 * is logged and its GameCheckEvent is posted on the event bus, while a failure is only logged with
 * its code and message, with no retry.
 */
package com.game.common.worker.core

import androidx.lifecycle.viewModelScope
import com.game.common.worker.BaseWorker
import com.jeremyliao.liveeventbus.LiveEventBus
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import unnamed.ApiResult
import unnamed.AppLogger
import unnamed.GameCheckEvent

/**
 * 上传用户游戏次数
 */
internal class UploadGameTimesWorker : BaseWorker() {

    override fun doWork() {
        viewModel.viewModelScope.launch {
            viewModel.launchFlow { viewModel.model.uploadGameRecord() }
                .collect(GameTimesResultCollector)
        }
    }

    private object GameTimesResultCollector : FlowCollector<ApiResult<GameCheckEvent>> {

        override suspend fun emit(value: ApiResult<GameCheckEvent>) {
            handleResult(value)
        }

        private fun handleResult(result: ApiResult<GameCheckEvent>) {
            if (result.isSuccess) {
                AppLogger.tag("Worker").info("The Game record uploaded successfully!")
                // Subscribers to this string key receive the data carried by the successful
                // result.
                LiveEventBus.get<GameCheckEvent>("com.fortune.action.game_check").post(result.data)
            } else {
                AppLogger.tag("Worker").error("The Game record upload failed! [${result.code}]${result.message}")
            }
        }
    }
}
