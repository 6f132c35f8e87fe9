/*
 * calculateSpeedPerPixel gives milliseconds per pixel. 50 over densityDpi doubles the default of
 * 25, so at 400 dpi each pixel takes 0.125 ms.
 */
package unnamed

import android.content.Context
import android.util.DisplayMetrics
import androidx.recyclerview.widget.LinearSmoothScroller

/** Scrolls a list until the target row sits at its start, at half the default speed */
class PositionSmoothScroller(context: Context) : LinearSmoothScroller(context) {

    override fun getVerticalSnapPreference(): Int = SNAP_TO_START

    override fun getHorizontalSnapPreference(): Int = SNAP_TO_START

    override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float =
        50f / displayMetrics.densityDpi
}
