/*
 * Starts the app update query in the view model scope. The installed app's version code is sent to
 * the model on the IO dispatcher. Thrown exceptions go to the view model's error handler, and each
 * result goes to AppUpdateCollector.
 */
package com.game.common.worker.core

import androidx.lifecycle.viewModelScope
import com.game.common.ApplicationHelper
import com.game.common.extension.findPackageInfo
import com.game.common.worker.BaseWorker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch

/**
 * 处理 Android App 更新信息的 Worker
 */
internal class QueryAppUpdateWorker: BaseWorker() {

    override fun doWork() {
        viewModel.viewModelScope.launch {
            flow {
                // The !! throws if the app's own package info is not found; that exception is
                // caught upstream by the catch handler.
                emit(viewModel.model.onQueryAppUpdate(ApplicationHelper.application.findPackageInfo(ApplicationHelper.application.packageName)!!.versionCode))
            }
                .flowOn(Dispatchers.IO)
                .catch(viewModel.launchFlowErrorHandler())
                .collect(AppUpdateCollector)
        }
    }

}
