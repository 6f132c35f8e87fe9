package com.game.fortune.main.home

import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import unnamed.Resource
import unnamed.fl0

suspend fun HomeViewModel.queryAwardBroadcastBody() {
   // API exceptions become a failure Resource, so collection completes instead of throwing.
   flow { emit(homeApi.queryAwardBroadcast()) }
      .flowOn(fl0.c())
      .catch { emit(Resource.failure(it)) }
      .collect(AwardBroadcastCollector(this))
}
