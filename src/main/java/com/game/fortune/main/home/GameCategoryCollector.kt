/*
 * Passes game-category results to the home view model. A success posts the list to homeUpdates
 * with no error. A failure posts first to homeUpdates and then to the view model's state. emit
 * forwards every collected result here.
 */
package com.game.fortune.main.home

import com.game.common.mvi.BaseViewModel
import kotlinx.coroutines.flow.FlowCollector
import unnamed.GameCategory
import unnamed.Resource

class GameCategoryCollector(private val viewModel: HomeViewModel) : FlowCollector<Resource<List<GameCategory>>> {

   override suspend fun emit(value: Resource<List<GameCategory>>) {
      handleGameCategory(value)
   }

   suspend fun handleGameCategory(result: Resource<List<GameCategory>>) {
      if (result.isSuccess) {
         viewModel.sendEvent(viewModel.homeUpdates, HomeViewModel.Update.UpdateGameCategory(result.data, null))
      } else {
         // A failure sends two events in order: first the category update carrying the error, then
         // a message tip.
         viewModel.sendEvent(viewModel.homeUpdates, HomeViewModel.Update.UpdateGameCategory(null, result.error))
         // The tip goes to a different target than the update: the state object returned by
         // HomeViewModel.getState, not homeUpdates.
         viewModel.sendEvent(HomeViewModel.getState(viewModel), BaseViewModel.ViewState.MessageTips(result.message, true))
      }
   }
}
