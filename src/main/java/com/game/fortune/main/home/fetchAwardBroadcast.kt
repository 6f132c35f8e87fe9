/*
 * Suspends on the model's award broadcast query and emits its Resource result as one flow value.
 */
package com.game.fortune.main.home

import unnamed.Resource
import unnamed.AwardBroadcastItem
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<Resource<List<AwardBroadcastItem>>>.fetchAwardBroadcast(viewModel: HomeViewModel) {
    emit(viewModel.model.queryAwardBroadcast())
}
