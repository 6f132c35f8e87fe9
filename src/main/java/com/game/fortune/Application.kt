package com.game.fortune

import android.text.TextUtils
import com.game.common.BaseApplication
import com.game.common.Initializer
import com.game.common.config.Config
import com.game.fortune.web.webview.WebViewManager
import unnamed.AppSettings
import unnamed.ProcessFileUtils
import unnamed.ProcessInitializer

class Application : BaseApplication() {

    override fun initAllProcess() {
        super.initAllProcess()
        Initializer.plantLogTree()
        Config.instance.initAndroidId()
        Config.instance.initAppsFlyerId()
        Config.instance.initAdvertisingId()
        WebViewManager.initWebView(this)
        // ProcessInitializer starts only when the process name differs from the package name.
        if (!TextUtils.equals(ProcessFileUtils.currentProcessName(this), packageName)) {
            ProcessInitializer.start()
        }
    }

    override fun initMainProcess() {
        super.initMainProcess()
        Initializer.onPreInit()
    }

    /**
     * The AppSettings fields and debug mode are set before super.onCreate(), so they are in place
     * when base startup runs.
     */
    override fun onCreate() {
        AppSettings.releaseTime = BuildConfig.RELEASE_TIME
        AppSettings.domainConfigUrl = "https://config.example/domain/addresses.json"
        AppSettings.appSource = getString(R.string.app_source)
        AppSettings.appsFlyerKey = getString(R.string.appsflyer_key)
        setDebugMode(false)
        super.onCreate()
    }
}
