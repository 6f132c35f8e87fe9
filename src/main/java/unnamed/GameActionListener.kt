package unnamed

/** Hears taps on a game, or on a category item, in the game lists and the home banners */
interface GameActionListener : OnGameFavoriteListener {
    /** [gameInfo] was tapped; [category] is the list it was in, if any */
    fun onGameClick(category: GameCategory?, gameInfo: GameInfo)
}
