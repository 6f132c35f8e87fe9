/*
 * Not a fun interface, so callers implement it; the adapter comes with the game.
 */
package unnamed

import com.game.fortune.games.GameInfoAdapter

/** Hears taps on a game's favourite mark */
interface OnGameFavoriteListener {
    fun onGameFavoriteClick(adapter: GameInfoAdapter, gameInfo: GameInfo)
}
