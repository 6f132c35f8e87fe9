/*
 * Calls the model's basicTasks and emits the Resource it returns as the flow's value.
 */
package com.game.fortune.main.home

import unnamed.RewardResponse
import unnamed.Resource
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<Resource<RewardResponse>>.fetchBasicTasks(viewModel: HomeViewModel) {
    emit(
        viewModel.model.basicTasks()
    )
}
