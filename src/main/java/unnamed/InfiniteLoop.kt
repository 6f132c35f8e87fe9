/*
 * getItemCount sizes the pager, getRealPosition maps each pager position to its real page, and
 * getFixedPosition gives the position to jump to from a copy, or -1 for a real position. With a
 * count of 1 or less there are no copies, and positions are pages.
 */
package unnamed

/**
 * The pages of a pager that loops over [count] real pages: with more than one page, a copy of the
 * last page stands before the first and a copy of the first after the last, and when the pager
 * settles on a copy it jumps to the real page.
 */
class InfiniteLoop private constructor(private val count: Int) {

    companion object {
        fun create(count: Int) = InfiniteLoop(count)
    }

    fun isLoopEnabled(): Boolean = count > 1

    /**
     * For example, a count of 3 gives 5 positions: 0 shows page 2, 1 to 3 show pages 0 to 2, and 4
     * shows page 0. getFixedPosition sends 0 to 3 and 4 to 1.
     */
    fun getItemCount(): Int = if (isLoopEnabled()) count + 2 else count

    /** The real page (level) that pager [position] shows */
    fun getRealPosition(position: Int): Int =
        if (isLoopEnabled()) (position - 1 + count) % count else position

    /** Where to jump from [position] when it is a copy, else -1 */
    fun getFixedPosition(position: Int): Int = when {
        !isLoopEnabled() -> -1
        position == 0 -> count
        position == count + 1 -> 1
        else -> -1
    }

    /** The pager position of real page [level]; one step beyond either end lands on a copy */
    fun getPositionForLevel(level: Int): Int =
        if (isLoopEnabled()) (level + 1).coerceIn(0, count + 1) else level.coerceIn(0, maxOf(count - 1, 0))
}
