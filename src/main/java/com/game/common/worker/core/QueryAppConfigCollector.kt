/*
 * Handles the startup config query result for QueryAppConfigWorker. A success is published through
 * the worker and saved as JSON in preferences. A failure asks the worker to retry, and null is
 * published once retry returns false.
 */
package com.game.common.worker.core

import androidx.core.content.edit
import com.game.common.config.Config
import com.game.common.extension.toJson
import kotlinx.coroutines.flow.FlowCollector
import unnamed.AppConfig
import unnamed.AppLogger
import unnamed.Resource

/**
 * 处理启动初始化的结果回调
 *
 * @param worker 处理启动初始化的 Worker
 */
internal class QueryAppConfigCollector(private val worker: QueryAppConfigWorker): FlowCollector<Resource<AppConfig>> {

    override suspend fun emit(value: Resource<AppConfig>) {
        if (value.isSuccess) {
            AppLogger.tag("Worker").info("Query the startup information successfully! ${value.data}")
            // Unlike the domain collector, every success is published and stored, with no received
            // flag, and data is passed on even when null.
            worker.publishAppConfig(value.data)

            Config.instance.preferences.edit {
                putString("com.fortune.key.app_config", value.data.toJson())
            }
        } else {
            if (worker.retry("Query startup information failed! ${value.message}").not()) {
                worker.publishAppConfig(null)
            }
        }
    }

}
