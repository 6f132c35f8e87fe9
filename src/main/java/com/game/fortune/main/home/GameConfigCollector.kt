/*
 * Turns game-config results into one of two events: an UpdateGameConfig on homeUpdates, or an
 * error layout status on the view model's state. No result ever sends both.
 */
package com.game.fortune.main.home

import com.game.common.mvi.BaseViewModel
import com.game.common.statuslayout.StatusLayout
import kotlinx.coroutines.flow.FlowCollector
import unnamed.GameCategory
import unnamed.Resource

class GameConfigCollector(private val viewModel: HomeViewModel) : FlowCollector<Resource<List<GameCategory>>> {

   override suspend fun emit(value: Resource<List<GameCategory>>) {
      handleGameConfig(value)
   }

   suspend fun handleGameConfig(result: Resource<List<GameCategory>>) {
      // A success without data counts as a failure here, so an absent list shows the error layout
      // instead of an empty config.
      if (result.isSuccess && result.data != null) {
         viewModel.sendEvent(viewModel.homeUpdates, HomeViewModel.Update.UpdateGameConfig(result.data))
      } else {
         viewModel.sendEvent(HomeViewModel.getState(viewModel), BaseViewModel.ViewState.LayoutStatus(StatusLayout.ERROR))
      }
   }
}
