/*
 * Sets up an AdapterViewFlipper's slide animations once its width is known. The first layout
 * change after registration fires the listener, which unregisters itself. It then installs linear
 * horizontal translations sized by the flipper's measured width and timed by its flip interval.
 */
package com.game.fortune.main.home

import android.animation.ObjectAnimator
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.AdapterViewFlipper

class FlipperLayoutListener(private val flipper: AdapterViewFlipper)
    : View.OnLayoutChangeListener {
    override fun onLayoutChange(
        view: View,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int
    ) {
        // Removing itself first makes the setup run only once, on the first layout change after
        // the listener is added.
        view.removeOnLayoutChangeListener(this)
        // The incoming view slides in from one flipper width to the right. For example, a
        // 360px-wide flipper animates from 360f to 0f.
        val animIn = ObjectAnimator.ofFloat(
            flipper,
            View.TRANSLATION_X,
            flipper.measuredWidth.toFloat(),
            0f
        )
        // The animation lasts the whole flip interval, so with linear timing the views are always
        // moving at a steady speed.
        animIn.duration = flipper.flipInterval.toLong()
        animIn.interpolator = LinearInterpolator()
        flipper.inAnimation = animIn
        val animOut = ObjectAnimator.ofFloat(
            flipper,
            View.TRANSLATION_X,
            0f,
            -flipper.measuredWidth.toFloat()
        )
        animOut.duration = flipper.flipInterval.toLong()
        animOut.interpolator = LinearInterpolator()
        flipper.outAnimation = animOut
    }
}
