package com.game.fortune.main.home

import kotlinx.coroutines.flow.FlowCollector

/**
 * Emitting from catch ends the flow normally with one error Resource.
 */
internal suspend fun FlowCollector<Resource<List<GameCategory>?>>.queryGameCategoryError(e: Throwable){
    emit(Resource.fromThrowable(e))
}
