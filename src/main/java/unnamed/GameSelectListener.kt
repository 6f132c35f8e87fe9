/*
 * Declares one callback, which receives the selected company as a GameInfo.
 */
package unnamed

/** Hears the company list of the game category page */
interface GameSelectListener {
    fun onCompanySelected(data: GameInfo)
}
