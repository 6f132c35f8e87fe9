/*
 * Handles the result of the app update query. A success is always logged. When the success carries
 * valid update data, the upgrade-dialog flag is reset and the data is posted on the app_upgrade
 * event channel. A failure is only logged with its code and error.
 */
package com.game.common.worker.core

import com.game.common.config.Config
import com.jeremyliao.liveeventbus.LiveEventBus
import kotlinx.coroutines.flow.FlowCollector
import unnamed.AppLogger
import unnamed.ForceUpdateInfo
import unnamed.Resource

/**
 * 处理 Android App 更新信息的结果回调
 */
internal object AppUpdateCollector: FlowCollector<Resource<ForceUpdateInfo>> {

    /**
     * A success with null or invalid data posts nothing, so subscribers get only valid
     * ForceUpdateInfo from this collector.
     */
    override suspend fun emit(value: Resource<ForceUpdateInfo>) {
        if (value.isSuccess) {
            AppLogger.tag("Worker").info("Query the app update information successfully! ${value.data}")

            // For a valid update, isUpgradeDialogShown is cleared before the event is posted.
            if (value.data != null && value.data.isValid()) {
                Config.instance.isUpgradeDialogShown = false

                LiveEventBus.get("com.fortune.action.app_upgrade", ForceUpdateInfo::class.java)
                    .post(value.data)
            }
        } else {
            // Failures here are not retried, unlike in the domain config and app config
            // collectors.
            AppLogger.tag("Worker").error("Query the app update information failed! [${value.code}]${value.error}")
        }
    }

}
