/*
 * Forwards surprise-package results to the home view model as UpdateSurprisePackages events on
 * homeUpdates. Every result produces exactly one event. emit only forwards, so
 * handleSurprisePackages can also be called directly.
 */
package com.game.fortune.main.home

import kotlinx.coroutines.flow.FlowCollector
import unnamed.Resource
import unnamed.SurpriseItem

class SurprisePackagesCollector(private val viewModel: HomeViewModel) : FlowCollector<Resource<List<SurpriseItem>>> {

   override suspend fun emit(value: Resource<List<SurpriseItem>>) {
      handleSurprisePackages(value)
   }

   suspend fun handleSurprisePackages(result: Resource<List<SurpriseItem>>) {
      // A failure sends null, so surprise packages are reset; success may also pass null when data
      // is absent.
      if (result.isSuccess) {
         viewModel.sendEvent(viewModel.homeUpdates, HomeViewModel.Update.UpdateSurprisePackages(result.data))
      } else {
         viewModel.sendEvent(viewModel.homeUpdates, HomeViewModel.Update.UpdateSurprisePackages(null))
      }
   }
}
