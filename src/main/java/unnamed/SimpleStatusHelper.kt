/*
 * Replaces the view on screen by removing it from its parent and inserting the new view at the
 * same child index with the same layout parameters. currentView tracks what is shown, so
 * showContent can put the original content back.
 */
package unnamed

import android.view.View
import android.view.ViewGroup

/**
 * Swaps the view that is shown for another one in the same parent, at the same index and with the
 * same layout parameters.
 */
open class SimpleStatusHelper(private val contentView: View) : StatusLayoutHelper {

    private var currentView: View = contentView

    override fun showContent(): Boolean = showView(contentView)

    override fun showView(view: View): Boolean {
        // Asking for the view already shown changes nothing and reports false.
        if (view === currentView) return false
        // A detached current view has no slot to swap into, so nothing changes.
        val parent = currentView.parent as? ViewGroup ?: return false
        val index = parent.indexOfChild(currentView)
        (view.parent as? ViewGroup)?.removeView(view)
        // Read before the removal; the same params object goes to the new view, so it takes the
        // old view's size and margins.
        val params = currentView.layoutParams
        parent.removeViewAt(index)
        parent.addView(view, index, params)
        currentView = view
        return true
    }

    override fun getCurrentView(): View = currentView

    override fun getOtherView(): View = contentView
}
