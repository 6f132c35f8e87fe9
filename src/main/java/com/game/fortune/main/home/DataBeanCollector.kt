package com.game.fortune.main.home

import kotlinx.coroutines.flow.FlowCollector
import unnamed.Resource
import unnamed.RewardResponse

class DataBeanCollector(private val model: HomeViewModel) : FlowCollector<Resource<RewardResponse>> {

   override suspend fun emit(value: Resource<RewardResponse>) {
      handleDataBean(value)
   }

   suspend fun handleDataBean(result: Resource<RewardResponse>) {
      // Every result sends an update; success without data and any failure both pass null tasks.
      if (result.isSuccess) {
         model.sendEvent(model.homeState, HomeViewModel.Update.UpdateRewardTasks(result.data?.dataBean))
      } else {
         model.sendEvent(model.homeState, HomeViewModel.Update.UpdateRewardTasks(null))
      }
   }
}
