/*
 * Runs the splash screen: it waits for a domain configuration, then starts the startup SDKs and
 * background queries, and finally opens the home screen. The domain config arrives as a
 * LiveEventBus event. A null config is retried after 2 seconds through issueDomainTask.
 * doSplashNext asks the view model for the review state, which leads to a token sign-in or
 * straight to enterGame. Every login result also ends in enterGame, which keeps the splash on
 * screen for at least 1.5 seconds. Separately, gaining window focus triggers a read of an invite
 * code, which is saved to preferences.
 */
package com.game.fortune.splash

import android.annotation.SuppressLint
import android.content.ClipboardManager
import android.os.SystemClock
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import androidx.lifecycle.lifecycleScope
import com.game.common.AppExecutors
import com.game.common.AppsFlyerHelper
import com.game.common.InstallReferrerHelper
import com.game.common.base.BaseMVIActivity
import com.game.common.config.Config
import com.game.common.mvi.observeEvent
import com.game.common.utils.NetworkMonitor
import com.game.fortune.DataHolder
import com.game.fortune.R
import com.game.fortune.games.GameHelper
import com.gyf.immersionbar.BarHide
import com.jeremyliao.liveeventbus.LiveEventBus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.AppManager
import unnamed.BackgroundTaskLauncher
import unnamed.BarConfig
import unnamed.DomainConfig
import unnamed.InviteCodeReader
import unnamed.LoginState

@SuppressLint("CustomSplashScreen")
class SplashActivity : BaseMVIActivity<SplashViewModel>() {
    /**
     * Captured when the instance is built; enterGame measures the 1500 ms minimum from here.
     */
    private val splashTime = SystemClock.elapsedRealtime()
    /**
     * Set when onResume issues a request and cleared by each bus delivery, so onResume does not
     * issue duplicate requests while one is pending.
     */
    private var isLoadingDomain = false
    /**
     * Set only on the connected path of doSplashNext; it stops both the bus observer and onResume
     * from starting the startup work a second time.
     */
    private var hasDoSplashNext = false
    private var domainConfig: DomainConfig? = null
    private var inviteCode: String? = null

    /**
     * One shared Runnable instance, so removeCallbacks in issueDomainConfig can cancel a retry
     * that is already scheduled.
     */
    private val issueDomainTask = Runnable { issueDomainConfig() }

    override fun initImmersionConfig(config: BarConfig) {
        config.statusBarDarkFont = true
        config.barHide = BarHide.FLAG_HIDE_BAR
        super.initImmersionConfig(config)
    }

    override fun initViews(rootView: View) {
        LiveEventBus.get<DomainConfig>("com.fortune.action.domain_config")
            .observe(this) { config: DomainConfig? ->
                this.isLoadingDomain = false
                if (config != null) {
                    this.domainConfig = config
                    DataHolder.updateDomainConfig(config)
                    if (!hasDoSplashNext) {
                        doSplashNext()
                    }
                } else {
                    // The retry runs issueDomainConfig, which does nothing unless the activity is
                    // resumed; isLoadingDomain stays false, so a later onResume can request again.
                    uiManager.handler.postDelayed(issueDomainTask, 2000L)
                }
            }
        AppExecutors.executeOnWorkerThread {
            AppManager.initSdks()
        }
    }

    override fun onAttachedToWindow() {
        Config.getInstance().refreshNotchInfo(activity)
        super.onAttachedToWindow()
    }

    override fun onResume() {
        super.onResume()
        if (!NetworkMonitor.getInstance().isConnected) {
            uiManager.showToast(getString(R.string.network_check_tips))
            // With no network, doSplashNext skips the startup work and goes straight to enterGame.
            doSplashNext()
        } else if (!this.isLoadingDomain) {
            if (this.domainConfig == null) {
                this.isLoadingDomain = true
                issueDomainConfig()
            }
            // A domain already held in DataHolder lets startup proceed without waiting for the
            // event just requested.
            if (DataHolder.isDomainAvailable && !hasDoSplashNext) {
                doSplashNext()
            }
        }
    }

    override fun initEvents() {
        super.initEvents()
        viewModel.getState().observeEvent(lifecycleOwner) { state ->
            when (state) {
                is SplashViewModel.State.UpdateReviewState -> {
                    if (Config.getInstance().hasAccessToken()) {
                        // The outcome comes back as a LoginResult state.
                        viewModel.handleAction(SplashViewModel.Action.SignInByToken(Config.getInstance().accessToken))
                    } else {
                        enterGame()
                    }
                }
                is SplashViewModel.State.LoginResult -> {
                    val loginRecord = state.loginRecord
                    // A failure or a missing record opens the login screen instead; enterGame runs
                    // in both cases.
                    if (state.success && loginRecord != null) {
                        LoginState.loginByToken(activity, loginRecord, false)
                        AppsFlyerHelper.logEvent("token_login")
                    } else {
                        LoginState.openLogin(activity, false, false)
                    }
                    enterGame()
                }
            }
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Retried on each focus gain until a non-empty code is found; the clipboard is generally
        // readable only while the app has focus.
        if (hasFocus && inviteCode.isNullOrEmpty()) {
            saveInviteCode()
        }
    }

    override fun getContentLayoutId() = R.layout.activity_splash

    override fun hideToolbar() = true

    override fun hideHomeUp() = true

    private fun doSplashNext() {
        // Checked again because the offline branch of onResume also calls here.
        if (NetworkMonitor.getInstance().isConnected) {
            hasDoSplashNext = true
            AppsFlyerHelper.init(activity)
            AppsFlyerHelper.subscribeDeepLink()
            InstallReferrerHelper.connectIfExpired(activity)
            BackgroundTaskLauncher.queryAppConfig()
            BackgroundTaskLauncher.queryAppUpdate()
            viewModel.handleAction(SplashViewModel.Action.QueryReviewState)
        } else {
            enterGame()
        }
    }

    private fun enterGame() {
        val time = SystemClock.elapsedRealtime() - splashTime
        // For example, at 400 ms elapsed the launch waits 1100 ms; at 2000 ms it happens
        // immediately.
        if (time < 1500L) {
            // The coroutine belongs to lifecycleScope, so if the activity is destroyed during the
            // delay, home is not launched.
            lifecycleScope.launch {
                delay(1500L - time)
                GameHelper.launchHome(activity)
            }
        } else {
            GameHelper.launchHome(activity)
        }
    }

    private fun issueDomainConfig() {
        if (!isActivityResumed) return
        Config.getInstance().isDomainConfigReceived = false
        // Cancels any pending retry, so the timer and this direct call do not both send a request.
        uiManager.handler.removeCallbacks(issueDomainTask)
        BackgroundTaskLauncher.issueDomainConfig()
    }

    private fun saveInviteCode() {
        Config.getInstance().mainScope.launch {
            // The reader runs on the IO dispatcher; the clipboard fallback runs back on the
            // launching scope.
            inviteCode = withContext(Dispatchers.IO) {
                InviteCodeReader.read(application)
            }
            // 如果没有读取到邀请码，再从剪贴板提取
            if (inviteCode.isNullOrEmpty()) {
                try {
                    ContextCompat.getSystemService(
                        application, ClipboardManager::class.java
                    )?.primaryClip?.let { clip ->
                        for (i in 0 until clip.itemCount) {
                            val item = clip.getItemAt(i)?.coerceToText(application)?.toString()
                            // Only the first clip item starting with "ic=" is used. replace strips
                            // every "ic=", so "ic=AB12" becomes "AB12".
                            if (item != null && item.startsWith("ic=")) {
                                // 提取邀请码
                                inviteCode = item.replace("ic=", "")
                                break
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            println("The inviteCode is $inviteCode")
            // Saved only when non-empty, so a failed read leaves any stored code untouched.
            if (!inviteCode.isNullOrEmpty()) {
                Config.getInstance().preferences.edit {
                    putString("com.fortune.key.invite_code", inviteCode)
                }
            }
        }

    }
}
