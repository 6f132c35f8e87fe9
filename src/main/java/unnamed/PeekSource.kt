/*
 * Reads ahead of a BufferedSource without consuming it. Each read asks upstream to buffer past
 * pos, then copies from the shared buffer into the sink while upstream's own read position stays
 * put. It records the buffer's head segment and that segment's offset, and fails once either
 * changes, because that means upstream was read and the peek offsets no longer match.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE") // a buffer's head segment is internal to okio

package unnamed

import okio.Buffer
import okio.BufferedSource
import okio.Source
import okio.Timeout

internal class PeekSource(private val upstream: BufferedSource) : Source {
    private val buffer = upstream.buffer
    private var expectedSegment = buffer.head
    private var expectedSegmentPos = expectedSegment?.pos ?: -1
    private var closed = false
    private var pos = 0L

    override fun read(sink: Buffer, byteCount: Long): Long {
        require(byteCount >= 0) { "byteCount < 0: $byteCount" }
        check(!closed) { "closed" }
        check(
            expectedSegment == null ||
                    expectedSegment === buffer.head &&
                    expectedSegmentPos == buffer.head!!.pos
        ) { "Peek source is invalid because upstream source was used" }
        if (byteCount == 0L) return 0L
        // Asks for at least one byte beyond what has already been peeked; false means upstream has
        // ended.
        if (!upstream.request(pos + 1)) return -1L // The upstream source is exhausted.
        if (expectedSegment == null && buffer.head != null) {
            // We need to prefetch a segment, and now is the earliest opportunity.
            expectedSegment = buffer.head
            expectedSegmentPos = expectedSegment!!.pos
        }
        // Copies no more than is buffered beyond pos: with 8192 buffered, pos 8000 and byteCount
        // 500, toRead is 192.
        val toRead = minOf(byteCount, buffer.size - pos)
        buffer.copyTo(sink, pos, toRead)
        pos += toRead
        return toRead
    }

    override fun timeout(): Timeout = upstream.timeout()

    override fun close() {
        closed = true
    }
}
