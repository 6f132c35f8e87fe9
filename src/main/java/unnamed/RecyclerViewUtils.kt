/*
 * Reads the recyclerViewDividerAsSpace theme attribute from the context, defaults to false when it
 * is absent, and recycles the TypedArray before returning.
 */
package unnamed

import android.content.Context
import com.fondesa.recyclerviewdivider.R

fun Context.isDividerAsSpace(): Boolean {
    val typedarray = obtainStyledAttributes(intArrayOf(R.attr.recyclerViewDividerAsSpace))

    return typedarray.getBoolean(0, false).also { typedarray.recycle() }
}
