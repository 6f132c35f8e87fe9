/*
 * Carries a byte window and the links of a doubly linked list. The shared and owner flags decide
 * whether a holder may write into data, and the no-argument constructor gives a fresh segment that
 * may be written.
 */
package unnamed

/**
 * A slice of a buffer: bytes pos until limit of data are unread. Segments link into a list, and
 * SegmentPool keeps spare ones.
 */
internal class Segment(
    @JvmField val data: ByteArray,
    @JvmField var pos: Int,
    @JvmField var limit: Int,
    /** True when other segments or byte strings use the same data, so it must not be written. */
    @JvmField var shared: Boolean,
    /** True when this segment owns data and may append to it. */
    @JvmField var owner: Boolean
) {
    @JvmField var next: Segment? = null

    @JvmField var prev: Segment? = null

    /** An empty segment of SIZE bytes that owns its data. */
    constructor() : this(ByteArray(SIZE), 0, 0, false, true)

    companion object {
        // Every segment built by the no-argument constructor has this capacity; a wrapped array
        // may have another size.
        const val SIZE = 8192
    }
}
