/*
 * Handles the domain config query result for IssueDomainConfigWorker. A success with data is
 * posted on the domain_config channel and saved as JSON in preferences, but only while the
 * received flag is still false. Any other result goes to the worker's retry, and null is posted
 * once retry returns false.
 */
package com.game.common.worker.core

import androidx.core.content.edit
import com.game.common.config.Config
import com.game.common.extension.toJson
import com.jeremyliao.liveeventbus.LiveEventBus
import kotlinx.coroutines.flow.FlowCollector
import unnamed.AppLogger
import unnamed.DomainConfig
import unnamed.Resource

/**
 * 处理获取域名信息的结果回调
 *
 * @param worker 获取域名信息的 Worker
 */
internal class IssueDomainConfigCollector(private val worker: IssueDomainConfigWorker): FlowCollector<Resource<DomainConfig>> {

    override suspend fun emit(value: Resource<DomainConfig>) {
        // A success whose data is null takes the failure branch and counts toward a retry.
        if (value.isSuccess && value.data != null) {
            AppLogger.tag("Worker").info("Query domain config information successfully! ${value.data}")

            // Only a success while isDomainConfigReceived is false is posted and stored; once the
            // flag is set, later successes are just logged.
            if (Config.instance.isDomainConfigReceived.not()) {
                Config.instance.isDomainConfigReceived = true

                LiveEventBus.get<DomainConfig>("com.fortune.action.domain_config")
                    .post(value.data)
                Config.instance.preferences.edit {
                    putString("com.fortune.key.domain_config", value.data.toJson())
                }
            }
        } else {
            // When retry returns true nothing is posted yet; only a false result posts null, so
            // listeners still get an answer after the retries end.
            if (worker.retry("Query domain config information failed! ${value.message}").not()) {
                LiveEventBus.get<DomainConfig>("com.fortune.action.domain_config")
                    .post(null)
            }
        }
    }

}
