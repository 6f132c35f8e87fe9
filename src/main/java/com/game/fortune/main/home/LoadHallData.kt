/*
 * Returns the hall data currently held in DataHolder, possibly null.
 */
package com.game.fortune.main.home

import com.game.fortune.DataHolder
import unnamed.GameHallData

internal suspend fun loadHallData(): GameHallData? {
    return DataHolder.gameHallData
}
