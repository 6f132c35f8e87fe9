/*
 * Packs the five filters into one map for the game records request. Each is sent as given, so
 * every request carries all five parts.
 */
package unnamed

/** The player's bets, by day ([cashTime] 1 today, 2 yesterday) and [status], a page at a time */
class GameRecordsRepository : ServiceFactory() {

    suspend fun queryGameRecords(
        playerType: Int,
        cashTime: Int,
        status: Int,
        pageIndex: Int,
        pageSize: Int,
    ): Resource<PageRecord<GameRecord>> = createService<GameApi>().queryGameRecords(
        mapOf(
            "playerType" to playerType,
            "cashTime" to cashTime,
            "status" to status,
            "pageIndex" to pageIndex,
            "pageSize" to pageSize,
        )
    )
}
