/*
 * Fetches the award broadcast on Dispatchers.IO, turns a thrown failure into an error result, and
 * passes it to AwardBroadcastCollector.
 */
package com.game.fortune.main.home

import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import unnamed.Resource
import kotlinx.coroutines.Dispatchers

suspend fun HomeViewModel.queryAwardBroadcastBody() {
   flow { emit(homeApi.queryAwardBroadcast()) }
      .flowOn(Dispatchers.IO)
      .catch { emit(Resource.error(it)) }
      .collect(AwardBroadcastCollector(this))
}
