package com.game.fortune.main.home

import com.game.common.mvi.BaseViewModel
import kotlinx.coroutines.flow.FlowCollector
import unnamed.GameCategory
import unnamed.Resource

class ListCollector(private val model: HomeViewModel) : FlowCollector<Resource<List<GameCategory>>> {

   override suspend fun emit(value: Resource<List<GameCategory>>) {
      handleList(value)
   }

   suspend fun handleList(result: Resource<List<GameCategory>>) {
      if (result.isSuccess && result.data != null) {
         model.sendEvent(model.homeState, HomeViewModel.Update.UpdateGameConfig(result.data))
      } else {
         model.sendEvent(HomeViewModel.getState(model), BaseViewModel.ViewState.LayoutStatus(4098))
      }
   }
}
