package com.game.fortune.main.home

import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.FlowCollector
import unnamed.ApiResult
import unnamed.UserVipInfo

/**
 * Emits whatever queryUserVipInfo returns; anything it throws propagates upstream.
 */
suspend fun FlowCollector<ApiResult<UserVipInfo>>.emitVipSignOrCash(viewModel: HomeViewModel) =
    emit(viewModel.model.queryUserVipInfo())

/**
 * A cold flow of one VIP sign-in or cashback result; launchVipSignOrCashHttp picks its dispatcher.
 */
internal fun HomeViewModel.queryVipSignOrCashFlow() = flow<ApiResult<UserVipInfo>> {
    emitVipSignOrCash(this@queryVipSignOrCashFlow)
}
