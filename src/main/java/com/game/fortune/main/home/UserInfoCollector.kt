/*
 * Sends each successful user info result that carries data to the view model's home updates as an
 * UpdateUserInfo event.
 */
package com.game.fortune.main.home

import kotlinx.coroutines.flow.FlowCollector
import unnamed.Resource
import unnamed.UserInfo

class UserInfoCollector(private val viewModel: HomeViewModel) : FlowCollector<Resource<UserInfo>> {

   override suspend fun emit(value: Resource<UserInfo>) {
      handleUserInfo(value)
   }

   suspend fun handleUserInfo(result: Resource<UserInfo>) {
      // Other results send nothing, so the previous user info stays.
      if (result.isSuccess && result.data != null) {
         viewModel.sendEvent(viewModel.homeUpdates, HomeViewModel.Update.UpdateUserInfo(result.data!!))
      }
   }
}
