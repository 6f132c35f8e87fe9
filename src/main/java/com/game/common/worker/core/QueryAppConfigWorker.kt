package com.game.common.worker.core

import androidx.lifecycle.viewModelScope
import com.game.common.worker.BaseWorker
import com.jeremyliao.liveeventbus.LiveEventBus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch
import unnamed.AppConfig

/**
 * 处理启动初始化的 Worker
 */
internal class QueryAppConfigWorker: BaseWorker() {

    override fun doWork() {
        // The request runs on IO through flowOn, and exceptions it throws go to the view model's
        // handler, which hands the collector an error result.
        viewModel.viewModelScope.launch {
            flow {
                emit(viewModel.model.onQueryAppConfig())
            }
                .flowOn(Dispatchers.IO)
                .catch(viewModel.launchFlowErrorHandler())
                .collect(QueryAppConfigCollector(this@QueryAppConfigWorker))
        }
    }

    /**
     * 通知初始化结果
     *
     * @param appConfig 结果数据
     */
    internal fun publishAppConfig(appConfig: AppConfig?) {
        // Subscribers receive null when the query failed with no retry left.
        LiveEventBus.get<AppConfig>("com.fortune.action.init_app_config")
            .post(appConfig)
    }

}
