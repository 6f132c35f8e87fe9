/*
 * Sends the unread message count from each successful result with data to homeUpdates as
 * UpdateMessageUnReadCount. emit forwards every collected result to handleUnReadCount.
 */
package com.game.fortune.main.home

import kotlinx.coroutines.flow.FlowCollector
import unnamed.Resource

class MessageUnReadCountCollector(private val viewModel: HomeViewModel) : FlowCollector<Resource<Int>> {

   override suspend fun emit(value: Resource<Int>) {
      handleUnReadCount(value)
   }

   suspend fun handleUnReadCount(result: Resource<Int>) {
      // Failures send nothing, so the last unread count stays in the home state.
      if (result.isSuccess && result.data != null) {
         viewModel.sendEvent(viewModel.homeUpdates, HomeViewModel.Update.UpdateMessageUnReadCount(result.data ?: 0))
      }
   }
}
