package com.game.fortune.main.home

import kotlinx.coroutines.flow.FlowCollector
import unnamed.AwardBroadcastItem
import unnamed.Resource

class AwardBroadcastCollector(private val viewModel: HomeViewModel) : FlowCollector<Resource<List<AwardBroadcastItem>>> {

   override suspend fun emit(value: Resource<List<AwardBroadcastItem>>) {
      handleAwards(value)
   }

   suspend fun handleAwards(result: Resource<List<AwardBroadcastItem>>) {
      // Only successful results update the broadcast (one without data as an empty list); a
      // failure sends nothing, leaving the current list in place.
      if (result.isSuccess) {
         viewModel.sendEvent(viewModel.homeUpdates, HomeViewModel.Update.UpdateAwardBroadcast(result.data.orEmpty()))
      }
   }
}
