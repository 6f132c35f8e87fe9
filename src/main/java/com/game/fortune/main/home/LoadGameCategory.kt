/*
 * Returns the game categories currently held in DataHolder, possibly null.
 */
package com.game.fortune.main.home

import com.game.fortune.DataHolder
import unnamed.GameCategory

internal suspend fun loadGameCategory(): List<GameCategory>? {
    return DataHolder.gameCategory
}
