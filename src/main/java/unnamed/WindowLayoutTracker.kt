/*
 * Implements the androidx.window layout backend on the extensions WindowLayoutComponent, fanning
 * out one component listener per activity to any number of callbacks. One lock guards two maps
 * kept in step: activity to its shared listener, and callback back to its activity. The component
 * gets a listener only with an activity's first callback and loses it with the last. Each incoming
 * layout is translated, cached and passed to that activity's callbacks, and a later callback
 * receives the cached layout at once.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE") // the layout backend and its adapter are internal to androidx.window

package unnamed

import android.annotation.SuppressLint
import android.app.Activity
import androidx.annotation.GuardedBy
import androidx.core.util.Consumer
import androidx.window.extensions.layout.WindowLayoutComponent
import androidx.window.layout.ExtensionsWindowLayoutInfoAdapter
import androidx.window.layout.WindowBackend
import androidx.window.layout.WindowLayoutInfo
import java.util.concurrent.Executor
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

class WindowLayoutTracker(private val component: WindowLayoutComponent) : WindowBackend {

    private val lock = ReentrantLock()

    @GuardedBy("lock")
    private val consumersByActivity = mutableMapOf<Activity, ActivityLayoutListener>()

    @GuardedBy("lock")
    private val activityByCallback = mutableMapOf<Consumer<WindowLayoutInfo>, Activity>()

    override fun registerLayoutChangeCallback(
        activity: Activity,
        executor: Executor,
        callback: Consumer<WindowLayoutInfo>
    ) {
        lock.withLock {
            var activityListener = consumersByActivity[activity]


            if (activityListener != null) {

                activityListener.addListener(callback)
                // Registering the same callback twice for one activity leaves one set entry and
                // one map entry, so a single unregister removes it fully.
                activityByCallback[callback] = activity
            } else {

                activityListener = ActivityLayoutListener(activity)
                consumersByActivity[activity] = activityListener


                // Map the callback to its activity before registering, so unregisterLayoutChangeCallback can
                // always find it.
                activityByCallback[callback] = activity
                activityListener.addListener(callback)


                // The component is told last, after the maps and listener are in place, so a
                // layout it delivers finds the callback already registered.
                component.addWindowLayoutInfoListener(
                    activity,
                    activityListener
                )
            }
        }
    }

    override fun unregisterLayoutChangeCallback(callback: Consumer<WindowLayoutInfo>) {
        lock.withLock {

            // A callback that is unknown or already removed returns without effect, so a second
            // unregister is a no-op.
            val activity = activityByCallback[callback] ?: return


            val activityListener = consumersByActivity[activity] ?: return


            activityListener.removeListener(callback)
            activityByCallback.remove(callback)


            // An activity left without callbacks is dropped from both the component and the map,
            // so a later registration starts a fresh listener.
            if (activityListener.hasNoListeners()) {
                component.removeWindowLayoutInfoListener(activityListener)
                consumersByActivity.remove(activity)
            }
        }
    }

    @SuppressLint("NewApi")
    private class ActivityLayoutListener(private val activity: Activity) :
        java.util.function.Consumer<androidx.window.extensions.layout.WindowLayoutInfo> {

        private val lock = ReentrantLock()

        @GuardedBy("lock")
        private val listeners = mutableSetOf<Consumer<WindowLayoutInfo>>()

        @GuardedBy("lock")
        private var layoutInfo: WindowLayoutInfo? = null

        override fun accept(wli: androidx.window.extensions.layout.WindowLayoutInfo) {
            lock.withLock {
                // The layout is translated for this activity and cached, and callbacks run while
                // the lock is held, so add and remove wait for the dispatch to finish.
                val info = ExtensionsWindowLayoutInfoAdapter.translate(activity, wli)
                layoutInfo = info

                for (listener in listeners) {
                    listener.accept(info)
                }
            }
        }

        fun addListener(listener: Consumer<WindowLayoutInfo>) {
            lock.withLock {
                val layoutInfo = layoutInfo
                if (layoutInfo != null) {

                    // Replaying the cached layout gives the new callback the latest state without
                    // waiting for a change; with nothing cached yet, it waits.
                    listener.accept(layoutInfo)
                }

                listeners.add(listener)
            }
        }

        fun removeListener(listener: Consumer<WindowLayoutInfo>) {
            lock.withLock { listeners.remove(listener) }
        }


        /**
         * Called from unregisterLayoutChangeCallback while the tracker's lock is held.
         */
        fun hasNoListeners(): Boolean = listeners.isEmpty()
    }

}
