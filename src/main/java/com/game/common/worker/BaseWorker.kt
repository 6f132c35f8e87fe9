/*
 * Base for Runnable tasks whose run just calls doWork, with a retry counter that subclasses can
 * reroute through the open getter and setter; all workers share the single WorkerViewModel.
 */
package com.game.common.worker

import android.content.Context
import com.game.common.ApplicationHelper
import unnamed.AppLogger

abstract class BaseWorker : Runnable {

    val viewModel = WorkerViewModel.instance

    private var retryCount = DEFAULT_RETRY_COUNT

    abstract fun doWork()

    /**
     * Reruns doWork on the calling thread and logs afterwards. With the default of 1, the first
     * call runs and sets the count to 0, and the next one returns false.
     */
    fun retry(message: String?): Boolean {
        if (getRetryCount() <= 0) return false
        setRetryCount(getRetryCount() - 1)
        doWork()
        AppLogger.tag(TAG).debug(message)
        return true
    }

    public override fun run() {
        doWork()
    }

    open fun getRetryCount(): Int {
        return retryCount
    }

    open fun setRetryCount(count: Int) {
        retryCount = count
    }

    companion object {

        const val TAG = "Worker"

        /**
         * Looked up again on every access.
         */
        val mContext: Context
            get() = ApplicationHelper.getApplication()

        const val DEFAULT_RETRY_COUNT = 1
    }
}
