/*
 * Feeds each basic-task result from a flow into the home view model. handleBasicTasks turns each
 * result into one UpdateRewardTasks event on homeUpdates. emit only forwards, so handleBasicTasks
 * can also be called directly.
 */
package com.game.fortune.main.home

import kotlinx.coroutines.flow.FlowCollector
import unnamed.Resource
import unnamed.RewardResponse

class BasicTasksCollector(private val viewModel: HomeViewModel) : FlowCollector<Resource<RewardResponse>> {

   override suspend fun emit(value: Resource<RewardResponse>) {
      handleBasicTasks(value)
   }

   suspend fun handleBasicTasks(result: Resource<RewardResponse>) {
      // Every result sends an update; success without data and any failure both pass null tasks.
      if (result.isSuccess) {
         viewModel.sendEvent(viewModel.homeUpdates, HomeViewModel.Update.UpdateRewardTasks(result.data?.dataBean))
      } else {
         viewModel.sendEvent(viewModel.homeUpdates, HomeViewModel.Update.UpdateRewardTasks(null))
      }
   }
}
