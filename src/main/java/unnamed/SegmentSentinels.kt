package unnamed

/**
 * Marker values that stand in for a segment.
 */
internal object SegmentSentinels {
    /** Stored instead of a segment once the list is closed. */
    @JvmField
    val closed = Any()
}
