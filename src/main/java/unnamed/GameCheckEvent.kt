package unnamed

/** The answer to a counted trial play: the player's trial type (0 = normal player) */
data class GameCheckEvent(
    val testPlayUserType: Int = 0,
)
