package com.game.fortune.main.home

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

internal suspend fun CoroutineScope.queryGameConfigHttp(model: HomeViewModel) {

    // Emits exactly one value, either a result or an error, into ListCollector.
    flow {
        fetchGameConfig(model)
    }.flowOn(Dispatchers.IO).catch {
        queryGameCategoryError(it)
    }.collect(ListCollector(model))
}
