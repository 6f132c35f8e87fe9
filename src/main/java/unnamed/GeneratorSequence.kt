/*
 * Builds a lazy sequence from a seed function and a step function, ending at the first null either
 * of them returns. Each iterator() call restarts from getInitialValue, and hasNext and next share
 * a state field, so each value is computed once however many times hasNext is called.
 */
package unnamed

import kotlin.sequences.Sequence

class GeneratorSequence<T : Any>(private val getInitialValue: () -> T?, private val getNextValue: (T) -> T?) : Sequence<T> {

    override fun iterator(): Iterator<T> = object : Iterator<T> {
        // -2: not started, -1: next value pending, 0: exhausted, 1: value ready
        var state: Int = -2
        var next: T? = null

        private fun calcNext() {
            // The first computation uses the seed; every later one feeds the previous value to the
            // step, and next is non-null there because state -1 is set only after a value was
            // handed out.
            next = if (state == -2) getInitialValue() else getNextValue(next!!)
            state = if (next == null) 0 else 1
        }

        override fun next(): T {
            if (state < 0) {
                calcNext()
            }
            if (state == 0) {
                throw NoSuchElementException()
            }
            val result = next
            // Marking the value as consumed makes the next hasNext or next call compute its
            // successor.
            state = -1
            return result as T
        }

        override fun hasNext(): Boolean {
            if (state < 0) {
                calcNext()
            }
            return state == 1
        }
    }
}
