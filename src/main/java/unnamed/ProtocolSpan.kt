/*
 * Overrides drawing to apply the given color and underline flag, and overrides the click to call
 * onClick, ignoring the tapped view.
 */
package unnamed

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

/** A link in the terms text: drawn in [color], underlined if [underline], [onClick] when tapped */
class ProtocolSpan(
    private val color: Int,
    private val underline: Boolean,
    private val onClick: () -> Unit,
) : ClickableSpan() {

    override fun updateDrawState(ds: TextPaint) {
        ds.color = color
        ds.isUnderlineText = underline
    }

    override fun onClick(widget: View) = onClick()
}
