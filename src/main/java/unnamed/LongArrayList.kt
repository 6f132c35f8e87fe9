/*
 * Collects longs in order. add writes each value at index size() after ensureCapacity(size() + 1),
 * and toLongArray copies data into a new array of capacity() length.
 */
package unnamed

internal class LongArrayList(initialCapacity: Int) : GrowableArray<LongArray>(initialCapacity) {
    /**
     * Backing storage
     */
    private val data: LongArray = LongArray(initialCapacity)

    override fun LongArray.sizeOf(): Int {
        return size
    }

    fun add(decoded: Long) {
        val idx = size()
        ensureCapacity(idx + 1)
        data[idx] = decoded
    }

    fun toLongArray(): LongArray {
        return copy(data, LongArray(capacity()))
    }
}
