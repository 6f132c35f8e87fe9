/*
 * Sets up AndroidAutoSize density adaptation and keeps its design size matched to the screen's
 * orientation. initialize starts the library and registers an adapt listener and a
 * configuration-change callback. Before each adaptation, the listener writes the current screen
 * size into the shared AutoSizeConfig singleton and re-applies the orientation-based design
 * settings. On a configuration change, the callback takes the current activity of a
 * BaseApplication and schedules a re-adaptation 500 ms later. That re-adaptation refreshes the
 * same config and then converts the global density.
 */
package com.game.common.utils

import android.app.Activity
import android.app.Application
import android.content.ComponentCallbacks
import android.content.Context
import android.content.res.Configuration
import com.game.common.BaseApplication
import com.game.common.extension.isLandscape
import me.jessyan.autosize.AutoSize
import me.jessyan.autosize.AutoSizeCompat
import me.jessyan.autosize.AutoSizeConfig
import me.jessyan.autosize.onAdaptListener
import me.jessyan.autosize.utils.ScreenUtils

/**
 * 屏幕适配帮助类
 */
object AutoSizeHelper {

    /**
     * Holds only the most recently scheduled adaptation, so a later configuration change can
     * cancel it before it runs.
     */
    private var pendingAdaptTask: Runnable? = null

    /**
     * Created on first use, which is the first configuration change that reaches adaptScreen.
     */
    private val safetyHandler by lazy { WeakMessageHandler.create {} }

    /**
     * 初始化屏幕适配方案
     * @param application 需要传入 [BaseApplication]
     */
    fun initialize(application: Application) {
        AutoSize.checkAndInit(application)
        // Set after checkAndInit so the listener is attached to the initialized config.
        AutoSizeConfig.getInstance().setOnAdaptListener(AutoSizeAdaptListener())
        application.registerComponentCallbacks(AppConfigChangeCallbacks(application))
    }

    /**
     * 适配Resource
     */
    fun adaptResources(context: Context) {
        AutoSizeCompat.autoConvertDensityOfGlobal(context.resources)
    }

    /**
     * 为 Activity 延迟适配
     */
    private fun Activity.adaptScreen() {
        if (isFinishing || isDestroyed) return
        // Debounce: three configuration changes 200 ms apart cancel the earlier tasks, and only
        // one adaptation runs, 500 ms after the last change.
        pendingAdaptTask?.let { task -> safetyHandler.removeCallbacks(task) }
        pendingAdaptTask = Runnable { applyScreenAdapt(this) }
        safetyHandler.postDelayed(pendingAdaptTask!!, 500L)
    }

    /**
     * 执行适配逻辑
     */
    private fun applyScreenAdapt(activity: Activity) {
        // Index 0 is stored as the width and index 1 as the height.
        val screen = ScreenUtils.getScreenSize(activity)
        AutoSizeConfig.getInstance().screenWidth = screen[0]
        AutoSizeConfig.getInstance().screenHeight = screen[1]
        // Must run before the conversion so the density is computed from the new design size and
        // orientation.
        configureForActivity(activity)
        AutoSize.autoConvertDensityOfGlobal(activity)
    }

    /**
     * Portrait gives a 360 × 640 dp design scaled by width; landscape swaps it to 640 × 360 dp and
     * scales by height, so the 360 dp side stays the basis.
     */
    fun configureForActivity(activity: Activity) {
        val isPortrait = !activity.isLandscape()
        AutoSizeConfig.getInstance()
            .setVertical(isPortrait)
            .setBaseOnWidth(isPortrait)
            .setUseDeviceSize(true)
            .setDesignWidthInDp(if (isPortrait) DESIGN_WIDTH_DP else DESIGN_HEIGHT_DP)
            .setDesignHeightInDp(if (isPortrait) DESIGN_HEIGHT_DP else DESIGN_WIDTH_DP)
            .setLog(true)
    }

    /**
     * 设计宽度
     */
    private const val DESIGN_WIDTH_DP = 360

    /**
     * 设计高度
     */
    private const val DESIGN_HEIGHT_DP = 640

    /**
     * AutoSize 适配回调
     */
    private class AutoSizeAdaptListener : onAdaptListener {
        override fun onAdaptBefore(target: Any?, activity: Activity?) {
            // With no activity, the config keeps its previous screen size and design settings.
            if (activity == null) return
            val screen = ScreenUtils.getScreenSize(activity)
            AutoSizeConfig.getInstance().screenWidth = screen[0]
            AutoSizeConfig.getInstance().screenHeight = screen[1]
            configureForActivity(activity)
        }

        override fun onAdaptAfter(target: Any?, activity: Activity?) {}
    }

    /**
     * App配置改变回调
     */
    private class AppConfigChangeCallbacks(private val application: Application) : ComponentCallbacks {
        override fun onConfigurationChanged(newConfig: Configuration) {
            // Nothing is adapted unless the application is a BaseApplication with a non-null
            // current activity.
            val activity = (application as? BaseApplication)?.currentActivity ?: return
            activity.adaptScreen()
        }

        override fun onLowMemory() {}
    }
}
