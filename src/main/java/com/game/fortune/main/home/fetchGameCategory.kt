/*
 * Emits the model's gameCategory result into the enclosing flow; exceptions from that call
 * propagate upward.
 */
package com.game.fortune.main.home

import unnamed.Resource
import unnamed.GameCategory
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<Resource<List<GameCategory>>>.fetchGameCategory(viewModel: HomeViewModel) {
    emit(
        viewModel.model.gameCategory()
    )
}
