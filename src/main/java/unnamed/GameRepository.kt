/*
 * Sends every filter on each request: a null filter goes as an empty string, so the map always
 * holds all six keys and the multipart body is never empty.
 */
package unnamed

/** The game list of the category page, filtered by tab, company, category and name */
class GameRepository : GameModel() {

    suspend fun queryGameList(
        tabId: String?,
        companyId: String?,
        categoryId: String?,
        gameName: String?,
        pageIndex: Int,
        pageSize: Int,
    ): Resource<PageRecord<GameInfo>> = api.queryGameList(
        mapOf(
            "tabId" to (tabId ?: ""),
            "companyId" to (companyId ?: ""),
            "categoryId" to (categoryId ?: ""),
            "gameName" to (gameName ?: ""),
            "pageIndex" to pageIndex,
            "pageSize" to pageSize,
        )
    )
}
