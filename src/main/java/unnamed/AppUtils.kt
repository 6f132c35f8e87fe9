/*
 * Gathers static helpers for the slot screens: reel symbol ids, the rotation a prize wheel needs
 * to bring a segment up, the coins that segment pays, and thin forwards to the shared toast,
 * message and image helpers. getAngleFor uses integer division, so 12 segments and position 3 give
 * 3 * 360 / 12 = 90 degrees. A segments text that is not a number, or is zero, throws.
 * getSavedCoins reads DailySpin position 2 as 200, and any index outside its 12 entries as 0.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.widget.ImageView
import com.game.common.ApplicationHelper
import com.game.fortune.utils.loadImage

/** Helpers of the slot screens: reel symbols, wheel angles and prizes, toasts and images */
object AppUtils {

    const val SYMBOL_CANDY = 0
    const val SYMBOL_CAP = 1
    const val SYMBOL_DIAMOND_PURPLE = 2
    const val SYMBOL_DOLLAR = 3
    const val SYMBOL_HAT_BLUE = 4

    /** The coins of each segment of a prize wheel, by the wheel's name, in segment order */
    private val wheelPrizes = mapOf(
        "DailySpin" to intArrayOf(100, 0, 200, 0, 500, 0, 1000, 0, 300, 0, 2000, 0)
    )

    /** The rotation, in degrees, that brings [position] of a wheel of [segments] segments up */
    @JvmStatic
    fun getAngleFor(segments: String, position: Int): Int = position * 360 / segments.toInt()

    /** The coins won on segment [position] of the wheel [wheel]; 0 for an unknown wheel */
    @JvmStatic
    fun getSavedCoins(wheel: String, position: Int): Int =
        wheelPrizes[wheel]?.getOrNull(position) ?: 0

    @JvmStatic
    fun showToast(context: Context?, message: CharSequence?) =
        com.game.common.extension.showToast(context, message)

    @JvmStatic
    fun showMessage(activity: Activity, message: CharSequence) =
        ApplicationHelper.showMessage(activity, message)

    @JvmStatic
    fun loadImage(view: ImageView, url: String?, placeholder: Int) = view.loadImage(url, placeholder)
}
