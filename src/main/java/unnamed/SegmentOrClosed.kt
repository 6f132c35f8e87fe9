/*
 * Callers should test isClosed before toSegment, which throws IllegalStateException on the
 * sentinel. The sentinel is matched by reference identity.
 */
package unnamed

import kotlin.jvm.JvmInline

/** Holds either a segment or the closed marker. */
@JvmInline
internal value class SegmentOrClosed<S : LinkedSegment<S>>(private val value: Any?) {
    inline val isClosed: Boolean get() = value === SegmentSentinels.closed
    fun toSegment(): S {
        check(value !== SegmentSentinels.closed) { "Does not contain segment" }
        @Suppress("UNCHECKED_CAST")
        return value as S
    }
}
