/*
 * Plain data holder; only gameId and gameName can be reassigned after construction.
 */
package unnamed

data class GameDetail(
    var gameId: String? = null,
    var gameName: String? = null,
    val gameUrl: String? = null,
    val htmlValue: String? = null,
    val openType: Int = 0,
    val screenType: Int = 0,
)
