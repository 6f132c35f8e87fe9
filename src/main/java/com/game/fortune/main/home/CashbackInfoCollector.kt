/*
 * Turns each collected cashback info result into an UpdateRechargeOptions event on the view
 * model's home updates.
 */
package com.game.fortune.main.home

import kotlinx.coroutines.flow.FlowCollector
import unnamed.CashbackInfo
import unnamed.Resource

class CashbackInfoCollector(private val viewModel: HomeViewModel) : FlowCollector<Resource<CashbackInfo>> {

   override suspend fun emit(value: Resource<CashbackInfo>) {
      handleCashbackInfo(value)
   }

   suspend fun handleCashbackInfo(result: Resource<CashbackInfo>) {
      // Failures and successes without data are dropped, so earlier recharge options remain.
      if (result.isSuccess && result.data != null) {
         viewModel.sendEvent(viewModel.homeUpdates, HomeViewModel.Update.UpdateRechargeOptions(result.data!!))
      }
   }
}
