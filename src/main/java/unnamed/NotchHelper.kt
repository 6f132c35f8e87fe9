/*
 * getNotchType reads the decor view's root insets. It answers TYPE_NONE before API 28 (P), without
 * a window, or before the view is attached and has insets.
 */
package unnamed

import android.app.Activity
import android.os.Build

/**
 * Tells whether the screen has a cutout (a notch) over the page, from the window insets.
 */
object NotchHelper {

    const val TYPE_NONE = 0
    const val TYPE_CUTOUT = 1

    fun hasNotch(activity: Activity): Boolean = getNotchType(activity) != TYPE_NONE

    fun getNotchType(activity: Activity): Int {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return TYPE_NONE
        val cutout = activity.window?.decorView?.rootWindowInsets?.displayCutout
        return if (cutout != null) TYPE_CUTOUT else TYPE_NONE
    }
}
