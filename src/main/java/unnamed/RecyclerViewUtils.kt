package unnamed

import android.content.Context

fun Context.isDividerAsSpace(): Boolean {
    val typedarray = obtainStyledAttributes(intArrayOf(ResourceIds.Attr.recyclerViewDividerAsSpace))

    return typedarray.getBoolean(0, false).also { typedarray.recycle() }
}
