/*
 * Base Application that sets up the app language, process-specific start-up hooks and app-wide
 * foreground/background handling. attachBaseContext wraps the context for the chosen language and
 * registers the app with ApplicationHelper before onCreate runs. onCreate calls initAllProcess in
 * every process. It calls initMainProcess and initCrashHandler only in the process whose name
 * equals the package name. Subclasses fill in these hooks, which are empty here.
 */
package com.game.common

import android.app.Activity
import android.app.Application
import android.content.Context
import android.text.TextUtils
import com.game.common.config.Config
import com.game.common.language.LanguageManager
import com.game.common.utils.AutoSizeHelper
import unnamed.AppLogger
import unnamed.ProcessFileUtils

open class BaseApplication : Application(), androidx.work.Configuration.Provider {

    private val activityLifecycleCallbacks = com.game.common.ActivityLifecycleCallbacks()

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(LanguageManager.wrapContext(base))
        // The instance is registered here so it is available before any onCreate hook runs.
        ApplicationHelper.init(this)
    }

    override fun onCreate() {
        super.onCreate()
        initAllProcess()
        LanguageManager.notifySwitchLanguage(this)
        AppLogger.tag("TAG").info("The current process is ${ProcessFileUtils.currentProcessName(this)}")
        //主进程
        if (TextUtils.equals(ProcessFileUtils.currentProcessName(this), packageName)) {
            initMainProcess()
            //初始化全局异常崩溃
            initCrashHandler()
        }
        AutoSizeHelper.initialize(this)
        // Media is paused when the app goes to the background and resumed when it returns, and
        // only while sound is on.
        activityLifecycleCallbacks.addOnAppStatusChangedListener(object : com.game.common.ActivityLifecycleCallbacks.AppStatusListener {
            override fun onForeground() {
                if (Config.instance.isSoundOn()) {
                    MediaPlayerManager.resumeIfEnabled()
                }
            }

            override fun onBackground() {
                if(Config.instance.isSoundOn()) {
                    MediaPlayerManager.pause()
                }
            }
        })
        // The tracked current activity comes from these callbacks once they are registered.
        registerActivityLifecycleCallbacks(activityLifecycleCallbacks)
    }

    /**
     * 主进程初始化
     */
    open fun initMainProcess() {}

    /**
     * 全平台进程初始化
     */
    open fun initAllProcess() {}

    /**
     * 初始化线上crash
     */
    open fun initCrashHandler() {}

    val currentActivity: Activity?
        get() = activityLifecycleCallbacks.currentActivity

    fun setDebugMode(debugMode: Boolean) {
        Config.instance.debugMode = debugMode
    }

    /** WorkManager starts on first use with this (no merged manifest brings its start-up provider) */
    override fun getWorkManagerConfiguration(): androidx.work.Configuration = androidx.work.Configuration.Builder().build()

}
