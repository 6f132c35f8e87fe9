package unnamed

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import com.fondesa.recyclerviewdivider.R

/** Resolves ?attr/recyclerViewDividerDrawable, falling back to android:listDivider. */
fun Context.resolveDividerDrawable(): Drawable? {
    val ta = obtainStyledAttributes(intArrayOf(R.attr.recyclerViewDividerDrawable))
    var drawable = ta.getDrawable(0)
    // Fall back to the platform list divider when the theme leaves the custom attribute unset.
    if (drawable == null) {
        val ta2 = obtainStyledAttributes(intArrayOf(android.R.attr.listDivider))
        drawable = ta2.getDrawable(0)
        ta2.recycle()
    }
    // Recycled only after reading, since a recycled array cannot be read.
    ta.recycle()
    return drawable
}

/** A fully transparent drawable, usable as an empty divider. */
fun createEmptyDrawable(): Drawable = ColorDrawable(Color.TRANSPARENT)
