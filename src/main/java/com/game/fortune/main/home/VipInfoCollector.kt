/*
 * Passes each successful vip info result with data to the view model's home updates as an
 * UpdateVipSignOrCash event.
 */
package com.game.fortune.main.home

import kotlinx.coroutines.flow.FlowCollector
import unnamed.Resource
import unnamed.UserVipInfo

class VipInfoCollector(private val viewModel: HomeViewModel) : FlowCollector<Resource<UserVipInfo>> {

   override suspend fun emit(value: Resource<UserVipInfo>) {
      handleVipInfo(value)
   }

   suspend fun handleVipInfo(result: Resource<UserVipInfo>) {
      // Failures and results without data send nothing, so the previous vip info stays.
      if (result.isSuccess && result.data != null) {
         viewModel.sendEvent(viewModel.homeUpdates, HomeViewModel.Update.UpdateVipSignOrCash(result.data))
      }
   }
}
