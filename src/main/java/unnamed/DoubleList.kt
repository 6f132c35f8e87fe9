/*
 * Collects doubles into a DoubleArray sized at construction, counting entries with the size
 * inherited from GrowableBuffer.
 */
package unnamed

internal class DoubleList(initialCapacity: Int) : GrowableBuffer<DoubleArray>(initialCapacity){
    val data = DoubleArray(initialCapacity)

    override fun DoubleArray.sizeOf(): Int = this.size

    fun add(element: Double) {
        data[size++] = element
    }

    fun toArray(): DoubleArray {
        return copyTo(data, DoubleArray(capacity))
    }
}
