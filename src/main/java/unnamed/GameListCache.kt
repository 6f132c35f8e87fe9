package unnamed

/** The pages of one game list loaded so far: the last page record and every game of the pages */
class GameListCache {
    var pageRecord: PageRecord<GameInfo>? = null
        private set

    val gameRecords: MutableList<GameInfo> = mutableListOf()

    /** Adds a page; page 1 starts the list again */
    fun updatePageRecords(record: PageRecord<GameInfo>) {
        if (record.currentPage <= 1) gameRecords.clear()
        record.items?.let { gameRecords.addAll(it) }
        pageRecord = record
    }

    fun clear() {
        gameRecords.clear()
        pageRecord = null
    }
}
