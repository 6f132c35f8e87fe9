package com.game.fortune.main.home

import kotlinx.coroutines.flow.FlowCollector
import unnamed.Resource

class CountCollector(private val model: HomeViewModel) : FlowCollector<Resource<Int>> {

   override suspend fun emit(value: Resource<Int>) {
      handleCount(value)
   }

   suspend fun handleCount(result: Resource<Int>) {
      // Failures send nothing, so the last unread count stays in the home state.
      if (result.isSuccess && result.data != null) {
         model.sendEvent(model.homeState, HomeViewModel.Update.UpdateMessageUnReadCount(result.data ?: 0))
      }
   }
}
