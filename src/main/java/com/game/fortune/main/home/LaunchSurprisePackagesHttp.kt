package com.game.fortune.main.home

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flowOn

/**
 * Only upstream errors become failures. Exceptions thrown inside SurprisePackagesCollector still
 * propagate.
 */
suspend fun HomeViewModel.launchSurprisePackagesHttp() {
    surprisePackagesFlow()
        .flowOn(Dispatchers.IO)
        .catch { emit(surprisePackagesFailure(it)) }
        .collect(SurprisePackagesCollector(this))
}
