package com.game.fortune.main.home

import kotlinx.coroutines.flow.FlowCollector
import unnamed.Resource
import unnamed.SurpriseItem

class ItemListCollector(private val model: HomeViewModel) : FlowCollector<Resource<List<SurpriseItem>>> {

   override suspend fun emit(value: Resource<List<SurpriseItem>>) {
      handleItems(value)
   }

   suspend fun handleItems(result: Resource<List<SurpriseItem>>) {
      // A failure sends null, so surprise packages are reset; success may also pass null when data
      // is absent.
      if (result.isSuccess) {
         model.sendEvent(model.homeState, HomeViewModel.Update.UpdateSurprisePackages(result.data))
      } else {
         model.sendEvent(model.homeState, HomeViewModel.Update.UpdateSurprisePackages(null))
      }
   }
}
