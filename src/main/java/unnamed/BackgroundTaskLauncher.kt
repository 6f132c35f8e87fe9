/*
 * Hands each background job to AppExecutors.executeOnWorkerThread as a newly built worker object,
 * so the caller returns without waiting for the work. Every method creates one fresh worker per
 * call and passes its argument, such as the language or params map, to that worker's constructor.
 * The object keeps no state between calls and does not order the jobs against each other.
 */
package unnamed

import com.game.common.AppExecutors
import com.game.common.worker.core.IssueDomainConfigWorker
import com.game.common.worker.core.QueryAppConfigWorker
import com.game.common.worker.core.QueryAppUpdateWorker
import com.game.common.worker.core.UpdateLanguageWorker
import com.game.common.worker.core.UploadAppsFlyerWorker
import com.game.common.worker.core.UploadGameTimesWorker
import com.game.common.worker.core.UploadInstallReferrerWorker

/**
 * 后台任务启动器
 */
object BackgroundTaskLauncher {

    /**
     * 更新语言
     */
    fun updateLanguage(language: String) {
        AppExecutors.executeOnWorkerThread(UpdateLanguageWorker(language))
    }

    /**
     * 上报AppsFlyer数据
     */
    fun uploadAppsFlyer(params: Map<String, Any?>) {
        // The map type allows null values here, unlike uploadInstallReferrer, whose Map<String,
        // Any> rules them out.
        AppExecutors.executeOnWorkerThread(UploadAppsFlyerWorker(params))
    }

    /**
     * 上报InstallReferrer数据
     */
    fun uploadInstallReferrer(params: Map<String, Any>) {
        AppExecutors.executeOnWorkerThread(UploadInstallReferrerWorker(params))
    }

    /**
     * 获取域名
     */
    fun issueDomainConfig() {
        AppExecutors.executeOnWorkerThread(IssueDomainConfigWorker())
    }

    /**
     * 获取App配置
     */
    fun queryAppConfig() {
        AppExecutors.executeOnWorkerThread(QueryAppConfigWorker())
    }

    /**
     * 查询App更新
     */
    fun queryAppUpdate() {
        AppExecutors.executeOnWorkerThread(QueryAppUpdateWorker())
    }

    /**
     * 上报游戏时间
     */
    fun uploadGameTimes() {
        AppExecutors.executeOnWorkerThread(UploadGameTimesWorker())
    }

}
