/*
 * Emits gameConfig's result, typed as a list of GameCategory, as a single flow value.
 */
package com.game.fortune.main.home

import unnamed.Resource
import unnamed.GameCategory
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<Resource<List<GameCategory>>>.fetchGameConfig(viewModel: HomeViewModel) {
    emit(
        viewModel.model.gameConfig()
    )
}
