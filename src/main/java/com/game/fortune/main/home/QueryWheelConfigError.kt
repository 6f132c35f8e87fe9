/*
 * Turns a throwable into an error ApiResult and emits it to the wheel-config collector.
 */
package com.game.fortune.main.home

import kotlinx.coroutines.flow.FlowCollector
import unnamed.ApiResult
import unnamed.WheelConfig

suspend fun FlowCollector<ApiResult<WheelConfig>>.emitWheelError(err: Throwable) =
    emit(ApiResult.error(err))
