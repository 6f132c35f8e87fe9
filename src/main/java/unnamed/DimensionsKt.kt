/*
 * Converts a value in the given TypedValue unit to pixels using these resources' display metrics,
 * then rounds it to the nearest whole pixel.
 */
package unnamed

import android.content.res.Resources
import android.util.TypedValue
import androidx.annotation.Px
import kotlin.math.roundToInt

@Px
public fun Resources.convertDimension(value: Int, unit: Int): Int {
  return TypedValue.applyDimension(unit, value.toFloat(), displayMetrics).roundToInt()
}
