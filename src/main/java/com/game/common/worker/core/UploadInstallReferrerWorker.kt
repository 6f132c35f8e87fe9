/*
 * Uploads the install-referrer params through the view model's model, launched in viewModelScope,
 * and collects each ApiResult the flow emits. A success is logged together with the params, and
 * any other result passes its error message to retry from BaseWorker.
 */
package com.game.common.worker.core

import androidx.lifecycle.viewModelScope
import com.game.common.worker.BaseWorker
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import unnamed.ApiResult
import unnamed.AppLogger

class UploadInstallReferrerWorker(
    private val params: Map<String, Any>
) : BaseWorker() {

    override fun doWork() {
        viewModel.viewModelScope.launch {
            viewModel.launchFlow { viewModel.model.uploadInstallReferrer(params) }
                .collect(UploadResultCollector(this@UploadInstallReferrerWorker))
        }
    }

    private class UploadResultCollector(
        private val worker: UploadInstallReferrerWorker
    ) : FlowCollector<ApiResult<*>> {

        /**
         * Every result for which isSuccess() is false goes to retry, including one whose
         * errorMessage is null.
         */
        override suspend fun emit(value: ApiResult<*>) {
            when {
                value.isSuccess() -> {
                    AppLogger.tag("Worker").info("The InstallReferrer uploaded successfully! attrs = ${worker.params}")
                }

                else -> {
                    worker.retry("The InstallReferrer upload failed! ${value.errorMessage}")
                }
            }
        }
    }
}
