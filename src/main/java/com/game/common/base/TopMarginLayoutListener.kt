/*
 * A one-shot layout listener that gives the first child of the overlay's parent a top margin equal
 * to the overlay's measured height, then requests layout.
 */
package com.game.common.base

import android.view.View
import android.view.ViewGroup

class TopMarginLayoutListener(private val overlay: ViewGroup) : View.OnLayoutChangeListener {
    override fun onLayoutChange(
        v: View,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int
    ) {
        // Removed first, so it acts only on the first layout change.
        v.removeOnLayoutChangeListener(this)
        (overlay.parent as? ViewGroup)?.getChildAt(0)?.let { rootView ->
            val h = overlay.measuredHeight
            (rootView.layoutParams as? ViewGroup.MarginLayoutParams)?.let { mp ->
                mp.topMargin = h
                rootView.requestLayout()
            }
        }
    }
}
