/*
 * Cold flow: each collection calls model.rechargeOptions() once, emitting its result.
 */
package com.game.fortune.main.home

import kotlinx.coroutines.flow.flow

internal fun HomeViewModel.rechargeOptionsFlow() = flow {
    emit(model.rechargeOptions())
}
