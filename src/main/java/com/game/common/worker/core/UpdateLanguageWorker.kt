/*
 * Sends the given language to the model's updateLanguage call on the view model's scope and passes
 * each emitted ApiResult to a nested collector. A success is logged with the language, and a
 * failure hands the error info to the worker's retry.
 */
package com.game.common.worker.core

import androidx.lifecycle.viewModelScope
import com.game.common.worker.BaseWorker
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import unnamed.ApiResult
import unnamed.AppLogger

/**
 * 更新语言任务
 */
internal class UpdateLanguageWorker(
    private val language: String
) : BaseWorker() {

    override fun doWork() {
        // The request runs in viewModelScope, so cancelling that scope also cancels the
        // collection.
        viewModel.viewModelScope.launch {
            viewModel.launchFlow { viewModel.model.updateLanguage(language) }
                .collect(LanguageResultCollector(this@UpdateLanguageWorker))
        }
    }

    /**
     * Keeps a reference to the worker so it can read the private language field and call retry.
     */
    private class LanguageResultCollector(
        private val worker: UpdateLanguageWorker
    ) : FlowCollector<ApiResult<*>> {

        override suspend fun emit(value: ApiResult<*>) {
            handleResult(value)
        }

        private fun handleResult(result: ApiResult<*>) {
            if (result.isSuccess) {
                AppLogger.tag("Worker").info("The language set successfully! language = ${worker.language}")
            } else {
                worker.retry("The language set failed! ${result.errorInfo}")
            }
        }
    }
}
