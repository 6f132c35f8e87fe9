/*
 * Fetches basic tasks on the IO dispatcher and delivers one Resource to BasicTasksCollector,
 * suspending until it is handled.
 */
package com.game.fortune.main.home

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

internal suspend fun CoroutineScope.queryBasicTasksHttp(viewModel: HomeViewModel) {

    flow {
        fetchBasicTasks(viewModel)
    }.flowOn(Dispatchers.IO).catch {
        queryBasicTasksError(it)
    }.collect(BasicTasksCollector(viewModel))
}
