/*
 * Forwards wheel-config results to the home view model as UpdateWheelConfig events on homeUpdates,
 * one event for each result. emit only forwards, so handleWheelConfig can also be called directly.
 */
package com.game.fortune.main.home

import kotlinx.coroutines.flow.FlowCollector
import unnamed.Resource
import unnamed.WheelConfig

class WheelConfigCollector(private val viewModel: HomeViewModel) : FlowCollector<Resource<WheelConfig>> {

   override suspend fun emit(value: Resource<WheelConfig>) {
      handleWheelConfig(value)
   }

   suspend fun handleWheelConfig(result: Resource<WheelConfig>) {
      // Both branches send an update, so a failed request passes null and replaces any earlier
      // wheel config.
      if (result.isSuccess) {
         viewModel.sendEvent(viewModel.homeUpdates, HomeViewModel.Update.UpdateWheelConfig(result.data))
      } else {
         viewModel.sendEvent(viewModel.homeUpdates, HomeViewModel.Update.UpdateWheelConfig(null))
      }
   }
}
