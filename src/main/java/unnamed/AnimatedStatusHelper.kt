/*
 * Fades a view in over FADE_MILLIS, but only when the base helper reports that it actually
 * switched views, so showing the current view again does not make it flash.
 */
package unnamed

import android.view.View

/** Swaps views like [SimpleStatusHelper] and fades the new one in */
class AnimatedStatusHelper(contentView: View) : SimpleStatusHelper(contentView) {

    override fun showView(view: View): Boolean {
        val changed = super.showView(view)
        if (changed) {
            view.alpha = 0f
            view.animate().alpha(1f).setDuration(FADE_MILLIS).start()
        }
        return changed
    }

    companion object {
        const val FADE_MILLIS = 200L
    }
}
