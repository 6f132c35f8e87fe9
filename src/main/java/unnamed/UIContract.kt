/*
 * Declares what a page offers its code: a Handler, toasts by resource id or text, a loading dialog
 * that can be made cancelable, the status views, and the LayoutProvider that supplies their
 * StatusLayoutManager. Unlike StatusLayoutContract, its show calls return nothing.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.os.Handler
import com.game.common.statuslayout.StatusLayoutManager

/** The page's status views, toasts and loading dialog */
interface UIContract {
    fun getHandler(): Handler

    fun showToast(resId: Int)

    fun showToast(text: CharSequence?)

    fun showLoadingDialog(cancelable: Boolean)

    fun showLoadingDialog()

    fun dismissLoadingDialog()

    fun onBack(activity: Activity)

    fun showContent()

    fun showLoading()

    fun release()

    fun showContentAgain()

    fun showEmpty()

    fun setStatusLayoutProvider(provider: LayoutProvider<StatusLayoutManager>?)

    fun showError()

    fun isSameLayout(): Boolean

    fun showNetworkError()

    fun showNetworkPoor()

    fun getContext(): Context
}
