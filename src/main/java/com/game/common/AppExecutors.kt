/*
 * Provides shared executors: a main-thread executor backed by a Handler on the main looper, a
 * single-thread scheduled pool for disk work and a fixed pool for other background work. Each one
 * is created lazily on first use. Callers choose a thread through these methods instead of
 * creating their own executors.
 */
package com.game.common

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

object AppExecutors {

    const val WORKER_THREAD_COUNT = 6

    private val mMainThread: MainThreadExecutor by lazy { MainThreadExecutor() }
    /**
     * Has a single thread, so disk tasks run one at a time, and tasks submitted without a delay
     * run in submission order.
     */
    private val mDiskIO: ScheduledExecutorService by lazy { Executors.newScheduledThreadPool(1) }
    /**
     * Runs at most WORKER_THREAD_COUNT tasks at once; extra tasks wait in the queue until a thread
     * frees up.
     */
    private val mWorkerThread: Executor by lazy { Executors.newFixedThreadPool(WORKER_THREAD_COUNT)}

    val isMainThread: Boolean
        get() = Looper.getMainLooper().thread == Thread.currentThread()

    val mainExecutor: Executor
        get() = mMainThread

    val diskExecutor: Executor
        get() = mDiskIO

    val workerExecutor: Executor
        get() = mWorkerThread

    fun scheduleOnDiskIO(command: Runnable?, delay: Long, unit: TimeUnit?): ScheduledFuture<*> {
     return   mDiskIO.schedule(command, delay, unit)
    }

    fun executeOnDiskIO(command: Runnable?){
        mDiskIO.execute(command)
    }

    fun executeOnWorkerThread(command: Runnable?){
        mWorkerThread.execute(command)
    }

    fun scheduleAtFixedRateOnDiskIO(
        command: Runnable?,
        initialDelay: Long,
        period: Long,
        unit: TimeUnit?,
    ): ScheduledFuture<*> {
        return mDiskIO.scheduleAtFixedRate(command,initialDelay, period, unit)
    }

    fun runOnMainThread(task: Runnable) {
        when {
            // On the main thread the task runs synchronously before this returns; from any other
            // thread it is queued and runs later.
            isMainThread -> task.run()
            else -> postToMainThread(task)
        }
    }

    fun postToMainThreadDelayed(task:Runnable,delayMillis:Long){
        mMainThread.executeDelayed(task,delayMillis)
    }

    fun postToMainThread(task: Runnable) {
        mMainThread.execute(task)
    }

    class MainThreadExecutor constructor() : Executor {
        private val handler: Handler =
            Handler(Looper.getMainLooper())

        /**
         * The delay is in milliseconds, counted from this call.
         */
        fun executeDelayed(task: Runnable,delay: Long){
            handler.postDelayed(task,delay)
        }

        override fun execute(command: Runnable) {
            handler.post(command)
        }
    }
}
