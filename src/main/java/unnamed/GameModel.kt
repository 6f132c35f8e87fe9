/*
 * Supplies the game requests every game list shares, turning their arguments into the maps GameApi
 * sends. A null game id is sent as an empty string, and the favourite flag is sent as 1 or 0.
 */
package unnamed

/** The game requests that every game list shares: details and favourites, on [GameApi] */
open class GameModel : ServiceFactory() {

    /** Built for each request, so it follows the API address of the latest domain config */
    protected val api: GameApi
        get() = createService()

    /** Sends the game's current [favorite] state; the answer is 0 when it is a favourite afterwards */
    suspend fun updateFavorite(gameId: String?, favorite: Boolean): Resource<Int> =
        api.updateFavorite(mapOf("gameId" to (gameId ?: ""), "favorite" to if (favorite) 1 else 0))

    suspend fun queryGameDetail(gameId: String?): Resource<GameDetail> =
        api.queryGameDetail(mapOf("gameId" to (gameId ?: "")))

    suspend fun queryGameFavoriteIds(): Resource<List<String>> = api.queryGameFavoriteIds()

    /**
     * Sends the page index and page size as given, with no check of their range.
     */
    suspend fun queryGameFavoriteList(pageIndex: Int, pageSize: Int): Resource<PageRecord<GameInfo>> =
        api.queryGameFavoriteList(mapOf("pageIndex" to pageIndex, "pageSize" to pageSize))
}
