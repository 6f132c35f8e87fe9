/*
 * A fun interface, so a lambda can take each newly shown view.
 */
package unnamed

import android.view.View

/** A status layout switched to another view (the one now shown) */
fun interface OnStatusListener {
    fun onStatusChanged(view: View)
}
