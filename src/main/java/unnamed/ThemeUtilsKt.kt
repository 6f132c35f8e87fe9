/*
 * Looks up the recyclerViewDividerTint theme attribute and returns its default color. It returns
 * null when the attribute has no color state list.
 */
package unnamed

import android.content.Context
import androidx.annotation.ColorInt
import com.fondesa.recyclerviewdivider.R

@ColorInt
fun Context.resolveDividerTintColor(): Int? {
    val typedArray = obtainStyledAttributes(intArrayOf(R.attr.recyclerViewDividerTint))
    val colorStateList = typedArray.getColorStateList(0)
    val colorInt = colorStateList?.defaultColor
    // The TypedArray is recycled after the color is copied out, so it is not used again.
    typedArray.recycle()
    return colorInt
}
