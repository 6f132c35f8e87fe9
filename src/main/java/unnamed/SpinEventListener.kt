/*
 * Lets whoever runs the slot reels react as each reel stops, with its symbol and step count.
 */
package unnamed

/** Told by a slot reel when it stops: the symbol it shows and the steps it ran */
interface SpinEventListener {
    fun onReelStopped(symbol: Int, steps: Int)
}
