/*
 * Tracks whether the app is in the foreground by counting started activities, and remembers the
 * most recent activity seen in a created, started, resumed or paused callback. Start and stop
 * callbacks adjust the counters, resume flips the state to foreground and stop flips it to
 * background, and each flip notifies the registered listeners. Stops caused by a configuration
 * change are counted separately, so a rotation does not report the app going to the background.
 */
package com.game.common

import android.app.Activity
import android.os.Bundle
import com.game.common.utils.EmptyActivityLifecycleCallbacks
import java.lang.ref.WeakReference
import unnamed.AppLogger

class ActivityLifecycleCallbacks : EmptyActivityLifecycleCallbacks() {
    /**
     * Held weakly so the tracked activity can still be garbage collected, after which
     * currentActivity reads null.
     */
    private var activityRef: WeakReference<Activity>? = null
    // Goes negative while activities are stopped for a configuration change
    private var configCount = 0
  //这个值如果是大于0才算是 app 在前台，其他情况识为在后台
    private var foregroundCount = 0
    /**
     * Starts true, so the first resume reports foreground to listeners.
     */
    private var isBackground = true
    /**
     * Set semantics: adding the same listener twice registers it once, and removing it once drops
     * it.
     */
    private val appStatusChangedListeners: MutableSet<AppStatusListener> = mutableSetOf()

    private fun notifyAppStatusChanged() {
        AppLogger.tag("TAG").debug("App 切换到" + (if (isBackground) "后台" else "前台"))
        appStatusChangedListeners.forEach { listener ->
            if (isBackground) listener.onBackground() else listener.onForeground()
        }
    }

    private fun setCurrentActivity(activity: Activity?) {
        if (activity == null) {
            activityRef?.clear()
            activityRef = null
            return
        }
        // The reference is replaced only for a different activity, so repeated callbacks for the
        // same activity keep the existing one.
        if (activity != activityRef?.get()) {
            activityRef?.clear()
            activityRef = WeakReference(activity)
        }
    }

    fun addOnAppStatusChangedListener(listener: AppStatusListener) {
        appStatusChangedListeners.add(listener)
    }

    override fun onActivityCreated(
        activity: Activity,
        savedInstanceState: Bundle?
    ) {
        setCurrentActivity(activity)
        super.onActivityCreated(activity, savedInstanceState)
    }

    override fun onActivityDestroyed(activity: Activity) {
        super.onActivityDestroyed(activity)
    }

    override fun onActivityPaused(activity: Activity) {
        setCurrentActivity(activity)
        super.onActivityPaused(activity)
    }

    override fun onActivityResumed(activity: Activity) {
        setCurrentActivity(activity)
        super.onActivityResumed(activity)
        // Only the background-to-foreground transition notifies; further resumes while already in
        // the foreground do not.
        if (isBackground) {
            isBackground = false
            notifyAppStatusChanged()
        }
    }

    override fun onActivityStarted(activity: Activity) {
        setCurrentActivity(activity)
        super.onActivityStarted(activity)
        // Example: rotating one activity stops it, so configCount goes to -1 and foregroundCount
        // stays at 1. The recreated activity's start then brings configCount back to 0 instead of
        // raising foregroundCount, which stays at 1.
        if (configCount < 0) {
            ++configCount
        } else {
            ++foregroundCount
        }
    }

    override fun onActivityStopped(activity: Activity) {
        super.onActivityStopped(activity)
        if (activity.isChangingConfigurations) {
            --configCount
        } else {
            --foregroundCount
            // Zero or below means no activity is started apart from those stopped for a
            // configuration change.
            if (foregroundCount <= 0) {
                isBackground = true
                notifyAppStatusChanged()
            }
        }
    }

    fun removeOnAppStatusChangedListener(listener: AppStatusListener) {
        appStatusChangedListeners.remove(listener)
    }

    interface AppStatusListener {
        fun onForeground()
        fun onBackground()
    }

    val currentActivity: Activity?
        get() {
            return activityRef?.get()
        }
}
