package com.game.fortune.main.home

import com.game.common.mvi.BaseViewModel
import kotlinx.coroutines.flow.FlowCollector
import unnamed.GameCategory
import unnamed.Resource

class ListResultCollector(private val model: HomeViewModel) : FlowCollector<Resource<List<GameCategory>>> {

   override suspend fun emit(value: Resource<List<GameCategory>>) {
      handleListResult(value)
   }

   suspend fun handleListResult(result: Resource<List<GameCategory>>) {
      if (result.isSuccess) {
         model.sendEvent(model.homeState, HomeViewModel.Update.UpdateGameCategory(result.data, null))
      } else {
         // A failure sends two events in order: first the category update carrying the error, then
         // a message tip.
         model.sendEvent(model.homeState, HomeViewModel.Update.UpdateGameCategory(null, result.error))
         model.sendEvent(HomeViewModel.getState(model), BaseViewModel.ViewState.MessageTips(result.message, true))
      }
   }
}
