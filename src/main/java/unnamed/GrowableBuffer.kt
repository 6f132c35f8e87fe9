/*
 * Keeps a size and a fixed capacity for the subclass's primitive array type.
 */
package unnamed

/**
 * Base of a fixed-capacity buffer of primitives: [size] counts the values written so far.
 */
internal abstract class GrowableBuffer<T : Any>(initialCapacity: Int) {
    protected abstract fun T.sizeOf(): Int

    protected var size: Int = 0

    /** The number of values the buffer was made for. */
    protected val capacity: Int = initialCapacity

    /** Copies values into result, as far as both reach, and returns result. */
    protected fun copyTo(values: T, result: T): T {
        // Copies the shorter length: 10 values into a 4-slot result copy 4, and 4 values into 10
        // slots leave the other 6 slots as they were.
        System.arraycopy(values, 0, result, 0, minOf(values.sizeOf(), result.sizeOf()))
        return result
    }
}
