/*
 * A fun interface; the clicked retry view is passed along.
 */
package unnamed

import android.view.View

/** The retry button of a status view was clicked */
fun interface OnRetryListener {
    fun onRetryAction(view: View)
}
