/*
 * Emits the model's wheel-config query result once; queryWheelConfigHttp runs this upstream on IO.
 */
package com.game.fortune.main.home

import kotlinx.coroutines.flow.FlowCollector
import unnamed.ApiResult
import unnamed.WheelConfig

suspend fun FlowCollector<ApiResult<WheelConfig>>.emitWheelConfig(viewModel: HomeViewModel) =
    emit(viewModel.model.queryWheelConfig())
