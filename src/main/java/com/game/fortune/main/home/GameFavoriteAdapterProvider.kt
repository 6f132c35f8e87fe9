/*
 * Builds a new GameInfoAdapter with an empty list each time it is called.
 */
package com.game.fortune.main.home

import com.game.fortune.games.GameInfoAdapter

internal object GameFavoriteAdapterProvider : () -> GameInfoAdapter {
    override fun invoke(): GameInfoAdapter {
        return GameInfoAdapter(emptyList())
    }
}
