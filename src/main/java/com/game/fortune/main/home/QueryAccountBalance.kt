package com.game.fortune.main.home

import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import unnamed.Resource
import unnamed.fl0

// Failures are turned into an error result instead of ending the collection.
suspend fun HomeViewModel.queryAccountBalanceBody() {
   // Only the API call runs in the fl0.c() context; the collector runs in the caller's.
   flow { emit(homeApi.queryAccountBalance()) }
      .flowOn(fl0.c())
      .catch { emit(Resource.failure(it)) }
      .collect(AccountBalanceCollector(this))
}
