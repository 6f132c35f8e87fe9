/*
 * Runs added jobs one level at a time, in the order they were added, on a main-thread coroutine
 * scope. addJob numbers jobs from 1, and start stores the context weakly and tries the current
 * level. judgeJob launches runJob only for the current level, and only if that job's status is not
 * JOB_NOT_AVAILABLE. runJob waits for the job's completion callback, or skips a missing or
 * canceled job, then advances currentLevel and tries the next level. completeJob records a result
 * code and bundle on a job and retries its level, which releases a job that was held back.
 */
package com.game.common.utils

import android.content.Context
import android.os.Bundle
import java.lang.ref.WeakReference
import kotlin.annotation.AnnotationRetention
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.launch

/**
 * 任务管理器
 * job状态变化时，检测是否需要执行其它job
 */
class JobTaskManager {

    @Retention(AnnotationRetention.SOURCE)
    annotation class JobStatus {
        companion object {
            /**
             * job不可用
             */
            const val JOB_NOT_AVAILABLE = 1000

            /**
             * job可用
             */
            const val JOB_AVAILABLE = 1001

            const val JOB_COMBINED_BY_NOTHING = 1002

            /**
             * job取消
             */
            const val JOB_CANCELED = 1003
        }
    }

    /**
     * Levels are 1-based to match the keys in jobs.
     */
    private var currentLevel = 1

    /**
     * Keys run 1..n in insertion order.
     */
    private val jobs = linkedMapOf<Int, Job>()

    /**
     * Held weakly; once the context is collected, completeJob stores results but starts nothing.
     */
    private var context: WeakReference<Context>? = null

    private val scope: CoroutineScope = MainScope()

    /**
     * 添加
     */
    fun addJob(job: Job) {
        // Adding three jobs gives keys 1, 2 and 3.
        jobs[jobs.size + 1] = job
    }

    /**
     * 启动
     */
    fun start(context: Context) {
        this.context = WeakReference(context)
        judgeJob(context, currentLevel)
    }

    /**
     * 执行指定level的job，完成后推进到下一个level
     */
    private suspend fun runJob(context: Context, currentLevel: Int) {
        // After the last level, currentLevel stays at n + 1 and nothing more runs.
        if (currentLevel > jobs.size) return
        val job = jobs[currentLevel]
        // The next level is emitted by the job's completion callback, or at once when the job is
        // missing or canceled; the flow then ends, and this coroutine with it.
        callbackFlow<Int> {
            // A canceled job is skipped without calling execute.
            if (job != null && job.isAvailable()) {
                job.execute(context) {
                    trySend(currentLevel + 1)
                    close()
                }
            } else {
                trySend(currentLevel + 1)
                close()
            }
            awaitClose {
            }
        }.collect {
            // Updated before judgeJob so the next level passes its currentLevel check.
            this@JobTaskManager.currentLevel = it
            judgeJob(context, it)
        }
    }

    /**
     * 执行任务
     */
    private fun judgeJob(context: Context, currentLevel: Int) {
        val job = jobs[currentLevel]
        // A null job passes this check, and runJob then skips it. A JOB_NOT_AVAILABLE job stops
        // the chain here until completeJob changes its status. Calls for other levels are ignored.
        if (currentLevel != this.currentLevel || job?.getStatus() == JobStatus.JOB_NOT_AVAILABLE) return
        scope.launch {
            runJob(context, currentLevel)
        }
    }

    /**
     * job执行后返回状态码与数据，并且尝试执行该level的job
     * @param level 当前job Level
     * @param bundle 存储当前job返回值
     */
    fun completeJob(level: Int, resultCode: Int, bundle: Bundle = Bundle.EMPTY) {
        // Levels past the last job are ignored.
        if (level > jobs.size) return
        jobs[level]?.apply {
            setResultCode(resultCode)
            storeBundle(bundle)
        }
        context?.get()?.let {
            judgeJob(it, level)
        }
    }

    interface Job {

        /**
         * 该job是否可执行
         */
        fun isAvailable(): Boolean

        fun storeBundle(bundle: Bundle)

        @JobStatus
        fun getStatus(): Int

        fun setResultCode(code: Int)

        /**
         * job执行
         */
        fun execute(context: Context, jobComplete: () -> Unit)
    }

    abstract class BaseJob : Job {

        var bundle: Bundle = Bundle.EMPTY

        /**
         * Defaults to available, so a BaseJob runs as soon as its level is reached.
         */
        @JobStatus
        protected open var jobStatus = JobStatus.JOB_AVAILABLE

        override fun storeBundle(bundle: Bundle) {
            this.bundle = bundle
        }

        override fun getStatus(): Int = jobStatus

        /**
         * Only JOB_CANCELED makes a job unavailable; holding a job at JOB_NOT_AVAILABLE is handled
         * by judgeJob instead.
         */
        override fun isAvailable(): Boolean = jobStatus != JobStatus.JOB_CANCELED

        override fun setResultCode(code: Int) {
            jobStatus = code
        }
    }

    /**
     * Starts as JOB_NOT_AVAILABLE, so the chain waits at this job until completeJob sets another
     * code.
     */
    abstract class StatusJob : BaseJob() {

        var currentStatus = JobStatus.JOB_NOT_AVAILABLE

        /**
         * Reads and writes go through currentStatus, so setResultCode and getStatus share it.
         */
        override var jobStatus: Int
            get() = currentStatus
            set(value) {
                currentStatus = value
            }
    }
}
