package com.game.fortune.main.home

import kotlinx.coroutines.flow.FlowCollector
import unnamed.ApiResult
import unnamed.UserVipInfo

/**
 * Emits whatever queryUserVipInfo returns; anything it throws propagates upstream.
 */
suspend fun FlowCollector<ApiResult<UserVipInfo>>.emitVipSignOrCash(model: HomeViewModel) =
    emit(model.model.queryUserVipInfo())
