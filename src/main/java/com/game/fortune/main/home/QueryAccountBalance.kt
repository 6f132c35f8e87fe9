package com.game.fortune.main.home

import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import unnamed.Resource
import kotlinx.coroutines.Dispatchers

// Failures are turned into an error result instead of ending the collection.
suspend fun HomeViewModel.queryAccountBalanceBody() {
   // Only the API call runs in the Dispatchers.IO context; the collector runs in the caller's.
   flow { emit(homeApi.queryAccountBalance()) }
      .flowOn(Dispatchers.IO)
      .catch { emit(Resource.error(it)) }
      .collect(AccountBalanceCollector(this))
}
