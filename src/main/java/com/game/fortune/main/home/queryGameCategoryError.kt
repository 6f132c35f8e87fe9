/*
 * Emits a caught Throwable as an error Resource typed for the game category list.
 */
package com.game.fortune.main.home

import unnamed.Resource
import unnamed.GameCategory
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<Resource<List<GameCategory>>>.queryGameCategoryError(e: Throwable){
    emit(Resource.error(e))
}
