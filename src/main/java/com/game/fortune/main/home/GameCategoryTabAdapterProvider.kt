/*
 * Builds a new GameCategoryTabAdapter with an empty list on each call.
 */
package com.game.fortune.main.home

internal object GameCategoryTabAdapterProvider : () -> GameCategoryTabAdapter {
    override fun invoke(): GameCategoryTabAdapter {
        return GameCategoryTabAdapter(emptyList())
    }
}
