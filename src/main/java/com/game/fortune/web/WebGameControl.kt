/*
 * Covers the activity's web container with a simulated loading bar while a game starts, then swaps
 * it for a floating menu. postShowLoadingView defers showLoadingView to the decor view. The
 * animator runs from 0 to 100 over 2 seconds. It pauses once past 95 until resumeLoading marks
 * loading complete and resumes it. When the animation ends, the overlay is removed after 200 ms
 * and the floating menu appears; its home button opens the exit dialog. Calling resumeLoading
 * before the animator exists does nothing, not even setting the flag.
 */
package com.game.fortune.web

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ProgressBar
import android.widget.TextView
import com.game.common.extension.dpToPx
import com.game.common.extension.isPortrait
import com.game.common.utils.Utility
import com.game.fortune.R
import com.game.fortune.games.GameHelper
import com.petterp.floatingx.assist.FxDisplayMode
import com.petterp.floatingx.assist.FxGravity
import unnamed.FloatingConfig

/**
 * 游戏加载进度及控制
 */
class WebGameControl(private val activity: Activity) {

    // 加载动画
    private var gameLoadingAnimator: ValueAnimator? = null

    // 是否已经加载完成
    private var loadComplete: Boolean = false

    // 悬浮窗
    private val floatingMenu by lazy(LazyThreadSafetyMode.NONE) {
        // Built on first access from setupFloatingMenu and attached to the activity. The vertical
        // offset is 20% of screen height, for example 400 px on a 2000 px screen.
        FloatingConfig.Builder().apply {
            setLayoutRes(R.layout.layout_game_float_menu)
            setDraggable(true)
            setAdsorbEdge(true)
            setSwitchable(true)
            setGravity(FxGravity.RIGHT_OR_TOP)
            setDisplayMode(FxDisplayMode.Normal)
            setMarginHorizontal(activity.dpToPx(10f))
            setMarginVertical(activity.dpToPx(10f))
            setOffset(0f, activity.resources.displayMetrics.heightPixels * .2f)
            setAnimate(true)
        }.build().attach(this@WebGameControl.activity)
    }

    /**
     * 恢复加载动画
     */
    fun resumeLoading() {
        gameLoadingAnimator?.let {
            // Once the flag is set, later frames no longer pause, so a paused animation runs on to
            // 100.
            loadComplete = true
            if (it.isPaused) {
                it.resume()
            }
        }
    }

    /**
     * 取消加载动画
     */
    fun cancelLoading() {
        gameLoadingAnimator?.let {
            if (it.isRunning) {
                // Cancelling a ValueAnimator also fires onAnimationEnd, so the overlay is still
                // removed and the menu shown after 200 ms.
                it.cancel()
            }
        }
    }

    /**
     * 设置悬浮窗
     */
    private fun setupFloatingMenu() {
        // Turns off the dragging that the builder enabled.
        floatingMenu.controller.setDraggable(false)
        floatingMenu.controller.setVisible(true)
        floatingMenu.show()
        floatingMenu.menuView?.findViewById<View>(R.id.game_menu_home)
            ?.setOnClickListener { GameHelper.showExitDialog(activity) }
    }

    /**
     * 显示加载动画
     */
    private fun showLoadingView() {
        val isPortrait = activity.isPortrait()
        val webContainer = activity.findViewById<ViewGroup>(R.id.web_container)
        val loadingView = activity.layoutInflater.inflate(
            R.layout.layout_game_loading_state, webContainer, false
        )
        val gameProgressImage = loadingView.findViewById<View>(R.id.game_progress_image)
        val progressImageParams = gameProgressImage.layoutParams as ViewGroup.MarginLayoutParams
        // The image is 263.5 dp high in portrait and 225 dp in landscape.
        progressImageParams.height = activity.dpToPx(if (isPortrait) 263.5f else 225f)
        gameProgressImage.setLayoutParams(progressImageParams)
        val progressBar = loadingView.findViewById<ProgressBar>(R.id.game_progress_bar)
        val progressValue = loadingView.findViewById<TextView>(R.id.game_progress_value)
        loadingView.findViewById<View>(R.id.game_progress_space).minimumHeight =
            activity.dpToPx(if (isPortrait) 165.0f else 35.0f)
        // Nine values give eight segments of about 250 ms each before easing. The repeated 15 and
        // 75 create two plateaus where the bar stands still.
        gameLoadingAnimator = ValueAnimator.ofInt(0, 15, 15, 45, 50, 75, 75, 90, 100).apply {
            duration = 2000
            interpolator = AccelerateDecelerateInterpolator()
            addUpdateListener {
                val progress = it.animatedValue as Int
                progressBar.progress = progress
                progressValue.text =
                    String.format(
                        activity.getString(R.string.percent),
                        Utility.formatNumber(progressBar.progress.toFloat() * 100 / progressBar.max)
                    )
                // Only the last segment, from 90 to 100, passes 95, so the bar waits near 96 to
                // 100 until resumeLoading is called.
                if (!loadComplete && progress > 95 && gameLoadingAnimator?.isRunning == true) {
                    gameLoadingAnimator?.pause()
                }
            }
            addListener(object : AnimatorListenerAdapter() {

                override fun onAnimationStart(animation: Animator) {
                    super.onAnimationStart(animation)
                    // The overlay is added when the animation starts, so it appears with the first
                    // frame.
                    webContainer.addView(loadingView)
                }

                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    webContainer.postDelayed({
                        webContainer.removeView(loadingView)
                        setupFloatingMenu()
                    }, 200)
                }
            })
        }
        gameLoadingAnimator?.start()
    }

    /**
     * 延后到DecorView上显示加载动画
     */
    fun postShowLoadingView() {
        // Posting runs showLoadingView after the current main-thread work, once the activity's
        // views can be found.
        activity.window.decorView.post { showLoadingView() }
    }
}
