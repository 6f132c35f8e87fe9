/*
 * Holds one WorkerViewModel for the whole process, created on first access to instance under a
 * lock so concurrent first callers get the same object.
 */
package com.game.common.worker

import com.game.common.mvi.BaseViewModel
import unnamed.WorkerRepository

class WorkerViewModel : BaseViewModel<WorkerRepository>() {

    companion object {
        private val workerViewModel by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { WorkerViewModel() }

        val instance: WorkerViewModel
            get() = workerViewModel
    }
}
