package unnamed

/**
 * A segment of a concurrent linked list; [SegmentOrClosed] holds one or the closed marker.
 */
internal abstract class LinkedSegment<S : LinkedSegment<S>>
