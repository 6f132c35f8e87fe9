package unnamed

import java.util.concurrent.atomic.AtomicReference

/**
 * A collection of unused segments, necessary to avoid GC churn and zero-fill.
 * This pool is a thread-safe static singleton.
 */
internal object SegmentPool {
    /** The maximum number of bytes to pool.  */
    private val MAX_SIZE = 64 * 1024 // 64 KiB.

    /** Sentinel that marks a hash bucket as held by an operation in progress.  */
    val EMPTY = Segment(ByteArray(0), 0, 0, false, false)

    /**
     * highestOneBit gives a power of two (8 processors: 15 -> 8), so hashBucket can mask the
     * thread id.
     */
    private val HASH_BUCKET_COUNT =
        Integer.highestOneBit(Runtime.getRuntime().availableProcessors() * 2 - 1)

    val hashBuckets = Array(HASH_BUCKET_COUNT) { AtomicReference<Segment?>()  }

    /** Returns a new or reused segment.  */
    @JvmStatic
    fun take(): Segment {
        val hashBucket = hashBucket()
        // Swapping in EMPTY locks the bucket; every path below must store a non-EMPTY value back.
        val first = hashBucket.getAndSet(EMPTY)
        // Another operation holds this bucket.
        if (first === EMPTY)
            // Under contention a fresh segment is allocated instead of waiting.
            return Segment()
        if (first == null) { // The bucket has no segments.
            hashBucket.set(null)
            return Segment()
        }
        // We have taken the segment; there's one fewer in the pool.
        hashBucket.set(first.next)
        first.next = null
        // The head's limit held the pool byte count, so it is reset before the segment is handed
        // out.
        first.limit = 0
        return first
    }

    /** Recycles a segment. The caller must not modify `segment` after this call.  */
    @JvmStatic
    fun recycle(segment: Segment) {
        require(segment.next == null && segment.prev == null)
        if (segment.shared) return
        val hashBucket = hashBucket()
        val first =
            hashBucket.getAndSet(EMPTY)
        if (first === EMPTY) return // Another operation holds this bucket.
        val firstLimit = if (first != null) first.limit else 0
        if (firstLimit >= MAX_SIZE) { // Pool is full.
            hashBucket.set(first)
            return
        }
        segment.next = first
        segment.pos = 0
        // The head's limit holds the bucket's pooled byte total: each recycled segment adds
        // Segment.SIZE (8192), so the 64 KiB cap fits eight segments.
        segment.limit = firstLimit + Segment.SIZE
        hashBucket.set(segment)
    }

    /** The hash bucket the current thread uses.  */
    private fun hashBucket(): AtomicReference<Segment?> {
        val index = (Thread.currentThread().id and (HASH_BUCKET_COUNT - 1L)).toInt()
        return hashBuckets[index]
    }

    val maxSize: Int
        get() {
            return MAX_SIZE
        }

    val byteCount: Int
        get() {
            // Counts only the current thread's bucket.
            val first = hashBucket().get() ?: return 0
            return first.limit
        }
}
