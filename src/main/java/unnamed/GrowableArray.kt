/*
 * Tracks a size that never exceeds the fixed initial capacity, and copies between backing arrays
 * of the subclass's element type.
 */
package unnamed

/**
 * Base of an array-backed list of primitives whose backing array is made once with the initial
 * capacity.
 */
internal abstract class GrowableArray<T : Any>(private val initialCapacity: Int) {
    private var size = 0

    protected abstract fun T.sizeOf(): Int

    fun size(): Int = size

    fun capacity(): Int = initialCapacity

    /** Makes room for n values, which must fit the initial capacity; the size grows to n. */
    protected fun ensureCapacity(n: Int) {
        // With capacity 8, ensureCapacity(5) sets size 5, a later call with 3 leaves it at 5, and
        // a call with 9 throws IllegalStateException.
        check(n <= initialCapacity) { "capacity $initialCapacity exceeded: $n" }
        if (n > size) size = n
    }

    /** Copies values into result, as far as both reach, and returns result. */
    protected fun copy(values: T, result: T): T {
        System.arraycopy(values, 0, result, 0, minOf(values.sizeOf(), result.sizeOf()))
        return result
    }
}
