/*
 * Wraps a thrown error as Resource.error and emits it in place of the basic-tasks result.
 */
package com.game.fortune.main.home

import unnamed.RewardResponse
import unnamed.Resource
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<Resource<RewardResponse>>.queryBasicTasksError(e: Throwable) {
    emit(Resource.error(e))
}
