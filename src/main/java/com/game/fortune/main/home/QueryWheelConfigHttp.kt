package com.game.fortune.main.home

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import unnamed.ApiResult
import unnamed.WheelConfig

/**
 * The query runs on IO. Upstream errors become a failure value, which WheelConfigCollector receives on
 * the caller's dispatcher.
 */
suspend fun CoroutineScope.queryWheelConfigHttp(viewModel: HomeViewModel) {
    flow<ApiResult<WheelConfig>> {
        emitWheelConfig(viewModel)
    }.flowOn(Dispatchers.IO)
        .catch {
            emitWheelError(it)
        }.collect(WheelConfigCollector(viewModel))
}
