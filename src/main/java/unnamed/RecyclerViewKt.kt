/*
 * Reads the divider's end and start insets in pixels from the context's current theme, each
 * falling back to 0 when the attribute is unset.
 */
package unnamed

import android.content.Context

import androidx.annotation.Px
import com.fondesa.recyclerviewdivider.R

@Px
fun Context.getDividerInsetEnd() : Int {
    // The value is read before recycle(), since the TypedArray must not be used after it is
    // recycled.
    return obtainStyledAttributes(intArrayOf(R.attr.recyclerViewDividerInsetEnd)).run {
        val innerDividerInsetEnd = getDimensionPixelSize(0,0)
        recycle()
        return@run innerDividerInsetEnd
    }
}

@Px
fun Context.getDividerInsetStart() : Int {
    return obtainStyledAttributes(intArrayOf(R.attr.recyclerViewDividerInsetStart)).run {
        val innerDividerInsetStart = getDimensionPixelSize(0, 0)
        recycle()
        return@run innerDividerInsetStart
    }
}
