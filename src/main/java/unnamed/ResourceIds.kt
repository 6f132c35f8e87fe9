package unnamed

import com.fondesa.recyclerviewdivider.R

/**
 * The divider library's theme attributes under the group names its code uses; each is the value
 * aapt gave the resource in [R].
 */
object ResourceIds {
    object attr {
        const val recyclerViewDividerDrawable = R.attr.recyclerViewDividerDrawable
    }

    object Attr {
        const val recyclerViewDividerAsSpace = R.attr.recyclerViewDividerAsSpace
        const val recyclerViewDividerInsetStart = R.attr.recyclerViewDividerInsetStart
        const val recyclerViewDividerInsetEnd = R.attr.recyclerViewDividerInsetEnd
        const val recyclerViewDividerTint = R.attr.recyclerViewDividerTint
    }
}
