/*
 * Fetches recharge options on the IO dispatcher; upstream errors become an error Resource passed
 * to CashbackInfoCollector.
 */
package com.game.fortune.main.home

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flowOn

suspend fun HomeViewModel.launchRechargeOptionsHttp() {
    rechargeOptionsFlow()
        .flowOn(Dispatchers.IO)
        .catch { emit(rechargeOptionsFailure(it)) }
        .collect(CashbackInfoCollector(this))
}
