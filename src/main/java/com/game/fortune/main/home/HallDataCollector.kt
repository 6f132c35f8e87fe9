/*
 * Forwards hall-data results to the home view model. A successful result with data becomes
 * UpdateHallData on homeUpdates; anything else switches the page state to the error layout.
 */
package com.game.fortune.main.home

import com.game.common.mvi.BaseViewModel
import com.game.common.statuslayout.StatusLayout
import kotlinx.coroutines.flow.FlowCollector
import unnamed.GameHallData
import unnamed.Resource

class HallDataCollector(private val viewModel: HomeViewModel) : FlowCollector<Resource<GameHallData>> {

   override suspend fun emit(value: Resource<GameHallData>) {
      handleHallData(value)
   }

   suspend fun handleHallData(result: Resource<GameHallData>) {
      if (result.isSuccess && result.data != null) {
         // The check above has already ruled out null on this val, so the !! cannot throw here.
         viewModel.sendEvent(viewModel.homeUpdates, HomeViewModel.Update.UpdateHallData(result.data!!))
      } else {
         viewModel.sendEvent(HomeViewModel.getState(viewModel), BaseViewModel.ViewState.LayoutStatus(StatusLayout.ERROR))
      }
   }
}
