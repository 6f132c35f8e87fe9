/*
 * Calls loadMore when scrolling settles with the last item fully visible, but only if the latest
 * scroll step moved downward.
 */
package unnamed

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class LoadMoreScrollListener(private val loadMore: () -> Unit) : RecyclerView.OnScrollListener() {
    private var isScrollingDown: Boolean = false

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)

        // The cast throws ClassCastException unless the RecyclerView uses a LinearLayoutManager.
        val layoutManager = recyclerView.layoutManager as LinearLayoutManager

        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            val itemCount = layoutManager.itemCount
            val completedVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition()
            if (completedVisibleItemPosition >= itemCount - 1 && isScrollingDown) {
                loadMore()
            }
        }
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        // Only the most recent delta counts, so a final upward nudge suppresses loading.
        isScrollingDown = dy > 0
    }
}
