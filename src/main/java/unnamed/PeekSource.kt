package unnamed

internal class PeekSource(private val upstream: bt) : v94 {
    private val buffer = upstream.k()
    private var expectedSegment = buffer.c
    private var expectedSegmentPos = expectedSegment?.b ?: -1
    private var closed = false
    private var pos = 0L

    override fun read(sink: ys, byteCount: Long): Long {
        require(byteCount >= 0) { "byteCount < 0: $byteCount" }
        check(!closed) { "closed" }
        // The peek stays valid only while upstream's head segment and its position are unchanged
        // since the last check.
        check(
            expectedSegment == null ||
                    expectedSegment === buffer.c &&
                    expectedSegmentPos == buffer.c!!.b
        ) { "Peek source is invalid because upstream source was used" }
        // A zero-length read returns before upstream is asked for data.
        if (byteCount == 0L) return 0L
        // Asks for pos + 1 bytes so at least one unread byte exists past pos.
        if (!upstream.Z0(pos + 1)) return -1L // The upstream source is exhausted.
        if (expectedSegment == null && buffer.c != null) {
            // We need to prefetch a segment, and now is the earliest opportunity.
            expectedSegment = buffer.c
            expectedSegmentPos = expectedSegment!!.b
        }
        val toRead = minOf(byteCount, buffer.Z1() - pos)
        buffer.E(sink, pos, toRead)
        pos += toRead
        return toRead
    }

    override fun timeout(): ym4 = upstream.timeout()

    override fun close() {
        // Only this peek is marked closed; upstream is left open.
        closed = true
    }
}
