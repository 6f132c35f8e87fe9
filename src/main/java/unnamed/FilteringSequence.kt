/*
 * Lazily yields the source elements whose predicate result equals sendWhenMatching, so it can
 * either keep or drop matches. Each iterator reads ahead one accepted element only when hasNext or
 * next needs it, and caches that element between the two calls.
 */
package unnamed

internal class FilteringSequence<T>(
    private val sequence: Sequence<T>,
    private val sendWhenMatching: Boolean = true,
    private val predicate: (T) -> Boolean
) : Sequence<T> {

    override fun iterator(): Iterator<T> = object : Iterator<T> {
        val sourceIterator = sequence.iterator()
        var nextItem: T? = null

        // -1 for unknown,
        // 0 for done
        // 1 for has more
        var state = -1

        // Consumes source elements until one is accepted; state becomes 0 once the source is
        // exhausted.
        private fun calculateNext() {
            while (sourceIterator.hasNext()) {
                val nextItem = sourceIterator.next()
                if (predicate(nextItem) == sendWhenMatching) {
                    this.nextItem = nextItem
                    state = 1
                    return
                }
            }

            state = 0
        }

        override fun hasNext(): Boolean {
            if (state == -1) {
                calculateNext()
            }

            return state == 1
        }

        override fun next(): T {
            if (state == -1) {
                calculateNext()
            }

            if (state == 0) {
                throw NoSuchElementException()
            }

            val next = nextItem
            nextItem = null
            // Resetting state to unknown makes the following call look ahead again, and clearing
            // nextItem drops the reference.
            state = -1

            @Suppress("UNCHECKED_CAST")
            return next as T
        }
    }
}
