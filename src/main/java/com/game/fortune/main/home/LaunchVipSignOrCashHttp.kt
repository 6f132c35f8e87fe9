/*
 * Runs queryVipSignOrCashFlow on IO; upstream errors are wrapped directly by Resource.error and
 * still reach VipInfoCollector.
 */
package com.game.fortune.main.home

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flowOn
import unnamed.Resource

suspend fun HomeViewModel.launchVipSignOrCashHttp() {
    queryVipSignOrCashFlow()
        .flowOn(Dispatchers.IO)
        .catch { emit(Resource.error(it)) }
        .collect(VipInfoCollector(this))
}
