/*
 * Loads game categories on the IO dispatcher and passes the resulting Resource to
 * GameCategoryCollector, returning once collection finishes.
 */
package com.game.fortune.main.home

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

internal suspend fun CoroutineScope.queryGameCategoryHttp(viewModel: HomeViewModel) {
    flow {
        fetchGameCategory(viewModel)
    }.flowOn(Dispatchers.IO).catch {
        queryGameCategoryError(it)
    }.collect(GameCategoryCollector(viewModel))
}
