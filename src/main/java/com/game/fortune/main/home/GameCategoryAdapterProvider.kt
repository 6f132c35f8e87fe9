/*
 * Builds a new GameCategoryAdapter with an empty list on each call.
 */
package com.game.fortune.main.home

internal object GameCategoryAdapterProvider : () -> GameCategoryAdapter {
    override fun invoke(): GameCategoryAdapter {
        return GameCategoryAdapter(emptyList())
    }
}
