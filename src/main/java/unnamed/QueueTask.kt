/*
 * A named task that can belong to at most one okhttp TaskQueue. Attaching again to the same queue
 * is a no-op, while a different queue fails check. Subclasses supply computeNextTime.
 */
package unnamed

import okhttp3.internal.concurrent.TaskQueue

public abstract class QueueTask(
  public val name: String,
  internal val repeatable: Boolean = true,
) {
  internal var queue: TaskQueue? = null

  internal var scheduledTime: Long = -1

  internal fun attachToQueue(queue: TaskQueue) {
    if (this.queue === queue) return

    check(this.queue == null) { "task is in multiple queues" }

    this.queue = queue
  }

  internal abstract fun computeNextTime(): Long

  override fun toString(): String {
    return name
  }
}
