package com.game.fortune

import android.text.TextUtils
import com.game.common.BaseApplication
import com.game.common.Initializer
import com.game.common.config.Config
import com.game.fortune.web.webview.WebViewManager
import unnamed.AppConfig2
import unnamed.ChannelUtils
import unnamed.ProcessInitializer

class Application : BaseApplication() {

    override fun initAllProcess() {
        super.initAllProcess()
        Initializer.plantLogTree()
        Config.instance.initAndroidId()
        Config.instance.initAppsFlyerId()
        Config.instance.initAdvertisingId()
        WebViewManager.initWebView(this)
        // ProcessInitializer starts only when the channel differs from the package name.
        if (!TextUtils.equals(ChannelUtils.getChannel(this), packageName)) {
            ProcessInitializer.start()
        }
    }

    override fun initMainProcess() {
        super.initMainProcess()
        Initializer.onPreInit()
    }

    /**
     * The AppConfig2 fields and debug mode are set before super.onCreate(), so they are in place
     * when base startup runs.
     */
    override fun onCreate() {
        AppConfig2.timestamp = BuildConfig.RELEASE_TIME
        AppConfig2.userName = "https://config.example/domain/addresses.json"
        AppConfig2.userId = getString(R.string.app_source)
        AppConfig2.token = getString(R.string.appsflyer_key)
        setDebugMode(false)
        super.onCreate()
    }
}
