/*
 * Uploads the params map through the model's uploadAppsFlyerInfo call on the view model's scope
 * and feeds each ApiResult into a nested collector that holds the worker. On success it marks
 * AppsFlyerHelper as initialized and logs the params; on failure it passes the error info to the
 * worker's retry.
 */
package com.game.common.worker.core

import androidx.lifecycle.viewModelScope
import com.game.common.AppsFlyerHelper
import com.game.common.worker.BaseWorker
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import unnamed.ApiResult
import unnamed.AppLogger

/**
 * 上传 AppsFlyer 信息
 */
internal class UploadAppsFlyerWorker(
    private val params: Map<String, Any?>
) : BaseWorker() {

    override fun doWork() {
        viewModel.viewModelScope.launch {
            viewModel.launchFlow { viewModel.model.uploadAppsFlyerInfo(params) }
                .collect(AppsFlyerResultCollector(this@UploadAppsFlyerWorker))
        }
    }

    private class AppsFlyerResultCollector(
        private val worker: UploadAppsFlyerWorker
    ) : FlowCollector<ApiResult<*>> {

        override suspend fun emit(value: ApiResult<*>) {
            handleResult(value)
        }

        private fun handleResult(result: ApiResult<*>) {
            if (result.isSuccess) {
                // This runs only for a successful result, so a failed upload never calls
                // setInitialized and goes to retry instead.
                AppsFlyerHelper.setInitialized()
                AppLogger.tag("Worker").info("The AppsFlyer information uploaded successfully! attrs = ${worker.params}")
            } else {
                worker.retry("The AppsFlyer information upload failed! ${result.errorInfo}")
            }
        }
    }
}
