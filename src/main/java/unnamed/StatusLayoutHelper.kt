/*
 * Declares the view swap that a status layout hands off. SimpleStatusHelper implements it by
 * replacing the current view inside its parent.
 */
package unnamed

import android.view.View

/** Puts one view in the place of another in the page */
interface StatusLayoutHelper {
    /** Shows the content again; false when it already shows */
    fun showContent(): Boolean

    /** Shows the given view in the content's place; false when it already shows */
    fun showView(view: View): Boolean

    fun getCurrentView(): View

    /** The content view that the status views stand in for */
    fun getOtherView(): View
}
