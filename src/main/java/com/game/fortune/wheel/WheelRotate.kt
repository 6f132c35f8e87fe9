/*
 * A frame that spins its own content to stop on one of ten 36-degree zones, then notifies a
 * callback. rotateToIndex checks the index and posts startRotationAnimation. That method gets an
 * end angle from calculateTargetAngle, four turns beyond the shortest path to the zone, and runs a
 * 3-second ease-out animation on View.ROTATION. Each animated frame passes through the overridden
 * setRotation, which wraps the angle into (-360, 360) and stores it in currentRotation, where the
 * next spin starts.
 */
package com.game.fortune.wheel

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import androidx.core.util.Consumer
import unnamed.AppLogger

/**
 * Wheel Rotate
 */
class WheelRotate @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(
    context,
    attrs,
    defStyleAttr
) {

    private var animator: ValueAnimator? = null

    /**
     * Taken from the view's rotation at construction, then kept in step by setRotation. It is the
     * start angle of each spin.
     */
    private var currentRotation = rotation

    init {
        // 开启硬件加速
        setLayerType(LAYER_TYPE_HARDWARE, null)
    }

    /**
     * 计算目标角度
     *
     * @param startAngle 开始的角度
     */
    private fun calculateTargetAngle(index: Int, startAngle: Float): Float {
        // 目标区域对应的停止角度
        val pointerDegree = -(offsetAngle + index * 36f)

        // 计算当前角度到目标角度需要转过的【最短路径】(例如从 350 转到 10，最短路径是 +20，而不是 -340)
        val shortestDelta = deltaAngle(startAngle, pointerDegree)

        // 总角度 = 当前角度 + 最短路径差值 + (方向 * 额外圈数)
        var totalRotation = startAngle + shortestDelta + Math.signum(shortestDelta) * 1440f

        // Example with offsetAngle -90: index 0 gives pointerDegree 90. From startAngle 0 the
        // shortest delta is 90, so totalRotation is 0 + 90 + 1440 = 1530, which is four full turns
        // and a quarter.
        AppLogger.tag(TAG)
            .debug("The index is $index, startAngle is $startAngle, targetAngle is $pointerDegree, totalRotation is $totalRotation")

        // 起止角度相同时动画不会触发，这里补偿整圈
        if (startAngle == totalRotation) {
            // This case occurs only when the wheel already rests on the target, because then the
            // delta and its sign are both 0.
            totalRotation += 1440f
            AppLogger.tag(TAG)
                .info("The startAngle and endAngle are the same, compensating for the number of full turns, totalRotation is $totalRotation")
        }
        return totalRotation
    }

    /**
     * 开始旋转动画
     * 从当前角度额外旋转 4 圈后停在目标区域
     */
    private fun startRotationAnimation(index: Int) {
        // Cancelling also runs the old animator's end listener, so the consumer is notified for an
        // interrupted spin too, as it is when onDetachedFromWindow cancels.
        animator?.cancel()

        val startRotation = currentRotation
        val endRotation = calculateTargetAngle(index, startRotation)

        animator = ObjectAnimator.ofFloat(this, View.ROTATION, startRotation, endRotation).apply {
            duration = 3000L              // 3 秒
            startDelay = 100L
            interpolator = EaseOutInterpolator()      // 缓出
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    AppLogger.tag(TAG).debug("The wheel angle is $currentRotation")
                    consumer?.accept(null)
                }
            })
            start()
        }
    }

    /**
     * 自定义的缓出插值器
     * 公式: y = 1 - (1-x)^2
     */
    class EaseOutInterpolator : LinearInterpolator() {
        override fun getInterpolation(input: Float): Float {
            // At half the duration the output is already 0.75, so most of the angle is covered
            // early and the wheel slows toward the end.
            return 1 - (1 - input) * (1 - input) // 二次方曲线
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        animator?.let {
            if (it.isRunning) {
                it.cancel()
            }
        }
    }

    /**
     * 转到指定 index (0-9)
     */
    fun rotateToIndex(index: Int) {
        if (index !in 0..9) {
            AppLogger.tag(TAG).warn("The index must be between 0 and 9!")
            return
        }
        targetIndex = index

        post {
            startRotationAnimation(index)
        }
    }

    /**
     * 定义停止时指向的角度偏移
     * 公式为：offsetAngle + index * 360 / NUMBER_OF_ROULETTE_ZONES
     */
    private var offsetAngle = OFFSET_ANGLE

    private var targetIndex = 0

    companion object {
        private const val NUMBER_OF_FULL_ROTATIONS = 4
        private const val NUMBER_OF_ROULETTE_ZONES = 10
        private const val OFFSET_ANGLE = -90f
        const val TAG = "Wheel"
    }

    /**
     * 重写 setRotation
     * 这里是角度管理的核心，确保角度在 -360~360 之间，方便计算
     */
    override fun setRotation(rotation: Float) {
        // Kotlin % keeps the sign of the dividend, so 1530 becomes 90 and -400 becomes -40.
        val normalizeRotation = rotation % 360
        super.setRotation(normalizeRotation)
        currentRotation = normalizeRotation
    }

    /**
     * 计算最短旋转路径
     */
    private fun deltaAngle(startAngle: Float, endAngle: Float): Float {
        // The result lies in [-180, 180). From 350 to 10, this line computes (-160 % 360) - 180 =
        // -340, and the next line raises it to 20.
        val delta = ((endAngle - startAngle + 180) % 360) - 180
        return if (delta < -180) delta + 360 else delta
    }

    /**
     * 设置指定偏移角度
     */
    fun setOffsetAngle(offsetAngle: Float) {
        // This value is read only when a spin starts, so a change affects the next rotateToIndex
        // call and not a spin already running.
        this.offsetAngle = offsetAngle
    }

    private var consumer: Consumer<Any>? = null

    fun setRotateAction(consumer: Consumer<Any>?) {
        this.consumer = consumer
    }
}
