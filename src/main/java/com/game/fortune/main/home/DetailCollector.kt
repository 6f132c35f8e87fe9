package com.game.fortune.main.home

import com.game.common.mvi.BaseViewModel
import kotlinx.coroutines.flow.FlowCollector
import unnamed.GameHallData
import unnamed.Resource

class DetailCollector(private val model: HomeViewModel) : FlowCollector<Resource<GameHallData>> {

   override suspend fun emit(value: Resource<GameHallData>) {
      handleDetail(value)
   }

   suspend fun handleDetail(result: Resource<GameHallData>) {
      if (result.isSuccess && result.data != null) {
         model.sendEvent(model.homeState, HomeViewModel.Update.UpdateHallData(result.data!!))
      } else {
         model.sendEvent(HomeViewModel.getState(model), BaseViewModel.ViewState.LayoutStatus(4098))
      }
   }
}
