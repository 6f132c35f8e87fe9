/*
 * Forwards each collected account balance result to the view model's home updates as an
 * UpdateAccountBalance event.
 */
package com.game.fortune.main.home

import kotlinx.coroutines.flow.FlowCollector
import unnamed.AccountBalance
import unnamed.Resource

class AccountBalanceCollector(private val viewModel: HomeViewModel) : FlowCollector<Resource<AccountBalance>> {

   override suspend fun emit(value: Resource<AccountBalance>) {
      handleBalance(value)
   }

   suspend fun handleBalance(result: Resource<AccountBalance>) {
      // Failures and successes without data send nothing, so the last balance shown stays in
      // place.
      if (result.isSuccess && result.data != null) {
         viewModel.sendEvent(viewModel.homeUpdates, HomeViewModel.Update.UpdateAccountBalance(result.data!!))
      }
   }
}
