/*
 * Keeps one StartStopToken per WorkGenerationalId, with every map access under one lock so that
 * threads see consistent state. getOrCreateTimer returns the same token on repeated calls until
 * that id is removed. The remove methods return what they took out, or null or an empty list when
 * nothing matched.
 */
package unnamed

import androidx.work.impl.StartStopToken
import androidx.work.impl.model.WorkGenerationalId
import androidx.work.impl.model.WorkSpec
import androidx.work.impl.model.generationalId

class WorkTimerRegistry {

    private val lock = Any()

    private val timers = mutableMapOf<WorkGenerationalId, StartStopToken>()


    fun hasTimer(id: WorkGenerationalId): Boolean {
        synchronized(lock) {
            return timers.containsKey(id)
        }
    }

    fun removeTimer(id: WorkGenerationalId): StartStopToken? {
        synchronized(lock) {
            return timers.remove(id)
        }
    }

    fun removeTimerForSpec(spec: WorkSpec) = removeTimer(spec.generationalId())

    fun removeTimersForWorkSpec(workSpecId: String): List<StartStopToken> {
        val found: List<StartStopToken>
        synchronized(lock) {
            // This matches every generation of the spec id. Removing entries during onEach works
            // because filter first built a separate map.
            found = timers.filter { it.key.workSpecId == workSpecId }.onEach { timers.remove(it.key) }.values.toList()
        }
        return found
    }

    fun getOrCreateTimer(id: WorkGenerationalId): StartStopToken {
        synchronized(lock) {
            var timer = timers[id]
            if (timer == null) {
                timer = StartStopToken(id)
                timers[id] = timer
            }
            return timer
        }
    }

    fun getOrCreateTimerForSpec(spec: WorkSpec) = getOrCreateTimer(spec.generationalId())

}
