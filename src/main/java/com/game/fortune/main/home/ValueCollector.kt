package com.game.fortune.main.home

import kotlinx.coroutines.flow.FlowCollector
import unnamed.Resource
import unnamed.WheelConfig

class ValueCollector(private val model: HomeViewModel) : FlowCollector<Resource<WheelConfig>> {

   override suspend fun emit(value: Resource<WheelConfig>) {
      handleValue(value)
   }

   suspend fun handleValue(result: Resource<WheelConfig>) {
      // Both branches send an update, so a failed request passes null and replaces any earlier
      // wheel config.
      if (result.isSuccess) {
         model.sendEvent(model.homeState, HomeViewModel.Update.UpdateWheelConfig(result.data))
      } else {
         model.sendEvent(model.homeState, HomeViewModel.Update.UpdateWheelConfig(null))
      }
   }
}
