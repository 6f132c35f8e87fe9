/*
 * Declares a page's status switching. Each show call puts a status layout or a given view in place
 * and returns a Boolean. setHelper takes the StatusLayoutHelper that does the swapping, such as
 * SimpleStatusHelper, which returns false when nothing changed. The getters expose each status
 * layout.
 */
package unnamed

import android.content.Context
import android.view.View

/** A page's status views (loading, empty, error, network) and the switching between them */
interface StatusLayoutContract {
    fun getContext(): Context

    fun showContent(): Boolean

    fun showContentAgain(): Boolean

    fun showEmpty(): Boolean

    fun showLoading(): Boolean

    fun showView(tagView: View): Boolean

    fun showNetworkPoor(): Boolean

    fun getCurrentView(): View

    fun getOtherView(): View

    fun showError(): Boolean

    fun showNetworkError(): Boolean

    fun setHelper(helper: StatusLayoutHelper)

    fun isSameLayout(): Boolean

    fun getNetworkPoorLayout(): View

    fun getEmptyLayout(): View

    fun getErrorLayout(): View

    fun getLoadingLayout(): View

    fun getNetworkErrorLayout(): View

    fun reset()
}
