package com.game.common.worker.core

import androidx.lifecycle.viewModelScope
import com.game.common.worker.BaseWorker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch
import unnamed.AppSettings

/**
 * 处理获取域名信息的 Worker
 */
internal class IssueDomainConfigWorker: BaseWorker() {

    override fun doWork() {
        // Tied to the view model's scope, so clearing the view model cancels the request.
        viewModel.viewModelScope.launch {
            flow {
                // The domain config address is read when the flow is collected, on the IO dispatcher.
                emit(viewModel.model.onIssueDomainConfig(AppSettings.domainConfigUrl))
            }
                .flowOn(Dispatchers.IO)
                .catch(viewModel.launchFlowErrorHandler())
                .collect(IssueDomainConfigCollector(this@IssueDomainConfigWorker))
        }
    }

}
