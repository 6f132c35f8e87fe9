/*
 * Context extensions: a reified system-service lookup, plus two wrappers that obtain a TypedArray,
 * run the caller's block with it as receiver and then recycle it.
 */
package unnamed

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import androidx.annotation.AttrRes
import androidx.annotation.StyleRes
import androidx.core.content.ContextCompat

//扩展
inline fun <reified T : Any> Context.getService(): T? = ContextCompat.getSystemService(this, T::class.java)

inline fun Context.withStyledAttributesByResId(
    @StyleRes resourceId: Int,
    attrs: IntArray,
    block: TypedArray.() -> Unit
) {
    obtainStyledAttributes(resourceId, attrs).run {
        block()
        recycle()
    }
}

inline fun Context.withStyledAttributesFromSet(
    set: AttributeSet? = null,
    attrs: IntArray,
    @AttrRes defStyleAttr: Int = 0,
    @StyleRes defStyleRes: Int = 0,
    block: TypedArray.() -> Unit
) {
    // With the defaults (null set, zero defStyleAttr and defStyleRes), the values come only from
    // the context's theme for the requested attrs.
    obtainStyledAttributes(set, attrs, defStyleAttr, defStyleRes).run {
        block()
        recycle()
    }
}
