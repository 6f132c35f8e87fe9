/*
 * Builds a new AwardBroadcastAdapter holding an empty list on each call.
 */
package com.game.fortune.main.home

internal object AwardBroadcastAdapterProvider : () -> AwardBroadcastAdapter {
    override fun invoke(): AwardBroadcastAdapter {
        return AwardBroadcastAdapter(emptyList())
    }
}
