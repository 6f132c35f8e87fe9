/*
 * side is NO_GRAVITY until updateNotchInsets is called with an OrientationManager rotation, and it
 * stays so whenever notch is false.
 */
package unnamed

import android.view.Gravity

/**
 * The screen's notch: its type ([NotchHelper]), whether there is one, and the side of the page it
 * covers in the current orientation.
 */
data class NotchInfo(val type: Int = NotchHelper.TYPE_NONE, val notch: Boolean = false) {

    var side: Int = Gravity.NO_GRAVITY
        private set

    /** Turns the notch's side with the screen: the top in portrait, the left or right in landscape */
    fun updateNotchInsets(orientation: Int) {
        // Any rotation other than 90, 270 and 180, such as 0, counts as portrait and gives TOP.
        side = when {
            !notch -> Gravity.NO_GRAVITY
            orientation == OrientationManager.ROTATION_90 -> Gravity.LEFT
            orientation == OrientationManager.ROTATION_270 -> Gravity.RIGHT
            orientation == OrientationManager.ROTATION_180 -> Gravity.BOTTOM
            else -> Gravity.TOP
        }
    }
}
