package com.game.fortune.main.home

import kotlinx.coroutines.flow.FlowCollector
import unnamed.Resource

class TotalCollector(private val model: HomeViewModel) : FlowCollector<Resource<Int>> {

   override suspend fun emit(value: Resource<Int>) {
      handleTotal(value)
   }

   suspend fun handleTotal(result: Resource<Int>) {
      // Failed or empty results send no update, so the piggy dot keeps its value.
      if (result.isSuccess && result.data != null) {
         model.sendEvent(model.homeState, HomeViewModel.Update.UpdatePiggyDot(result.data ?: 0))
      }
   }
}
