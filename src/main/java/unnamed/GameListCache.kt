/*
 * Keeps the games of one list across paged loads, together with the last page record.
 */
package unnamed

/** The pages of one game list loaded so far: the last page record and every game of the pages */
class GameListCache {
    var pageRecord: PageRecord<GameInfo>? = null
        private set

    val games: MutableList<GameInfo> = mutableListOf()

    /** Adds a page; page 1 starts the list again */
    fun updatePageRecords(record: PageRecord<GameInfo>) {
        // Page 1, or any page of 0 or less, restarts the list, and later pages append. Loading
        // page 2 twice adds its games twice.
        if (record.currentPage <= 1) games.clear()
        record.items?.let { games.addAll(it) }
        pageRecord = record
    }

    fun clear() {
        games.clear()
        pageRecord = null
    }
}
