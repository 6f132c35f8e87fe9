/*
 * Passes the piggy dot value from each successful result with data to homeUpdates as
 * UpdatePiggyDot. emit forwards every collected result to handlePiggyDot.
 */
package com.game.fortune.main.home

import kotlinx.coroutines.flow.FlowCollector
import unnamed.Resource

class PiggyDotCollector(private val viewModel: HomeViewModel) : FlowCollector<Resource<Int>> {

   override suspend fun emit(value: Resource<Int>) {
      handlePiggyDot(value)
   }

   suspend fun handlePiggyDot(result: Resource<Int>) {
      // Failed or empty results send no update, so the piggy dot keeps its value.
      if (result.isSuccess && result.data != null) {
         viewModel.sendEvent(viewModel.homeUpdates, HomeViewModel.Update.UpdatePiggyDot(result.data ?: 0))
      }
   }
}
