/*
 * Wraps a throwable as an error ApiResult and emits it to VIP-info collectors.
 */
package com.game.fortune.main.home

import kotlinx.coroutines.flow.FlowCollector
import unnamed.ApiResult
import unnamed.UserVipInfo

suspend fun FlowCollector<ApiResult<UserVipInfo>>.emitVipError(err: Throwable) =
    emit(ApiResult.error(err))
