/*
 * Smooth-scrolls the given RecyclerView to the category's position when run. The position is read
 * at run time, not at construction.
 */
package com.game.fortune.main.home

import androidx.recyclerview.widget.RecyclerView
import unnamed.GameCategory

class ScrollToPositionRunnable(
    private val recyclerView: RecyclerView,
    private val category: GameCategory
) : Runnable {
    override fun run() {
        recyclerView.smoothScrollToPosition(category.position)
    }
}
