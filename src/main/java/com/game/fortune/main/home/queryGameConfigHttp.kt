package com.game.fortune.main.home

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

internal suspend fun CoroutineScope.queryGameConfigHttp(viewModel: HomeViewModel) {

    // Emits exactly one value, either a result or an error, into GameConfigCollector.
    flow {
        fetchGameConfig(viewModel)
    }.flowOn(Dispatchers.IO).catch {
        queryGameCategoryError(it)
    }.collect(GameConfigCollector(viewModel))
}
