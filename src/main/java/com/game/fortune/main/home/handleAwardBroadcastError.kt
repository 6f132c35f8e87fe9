/*
 * Turns a caught Throwable into an error Resource and emits it to award broadcast collectors.
 */
package com.game.fortune.main.home

import unnamed.Resource
import unnamed.AwardBroadcastItem
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<Resource<List<AwardBroadcastItem>>>.handleAwardBroadcastError(e: Throwable) {
    emit(Resource.error(e))
}
