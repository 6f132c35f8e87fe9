/*
 * Backs a page's UI contract with one context: toasts, a reused loading dialog, a lazily created
 * message handler and a status layout manager taken from a provider. The handler and status
 * manager are created on first access. The status calls all go to that manager and do nothing when
 * it is null. release tears down the handler and the loading dialog.
 */
package com.game.common.base

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Handler
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import com.game.common.R
import com.game.common.extension.dpToPx
import com.game.common.extension.showToast
import com.game.common.statuslayout.StatusLayoutManager
import com.game.common.utils.WeakMessageHandler
import com.game.common.widget.LoadingView
import unnamed.LayoutProvider
import unnamed.UIContract
import unnamed.goBack
import unnamed.setContentWithParams

/**
 * 一个用于替换视图处理状态和管理的类
 */
class UIManager(private val context: Context) : UIContract {

    /**
     * 安全的 handler
     */
    private val safetyHandlerLazy: Lazy<WeakMessageHandler> =
        lazy { WeakMessageHandler.create { } }

    /**
     * 状态视图管理
     */
    private val statusLayoutManagerLazy: Lazy<StatusLayoutManager?> =
        lazy { statusLayoutProvider?.get() }

    /**
     * loading 视图
     */
    private var loadingDialog: Dialog? = null

    /**
     * Read only once, the first time statusLayoutManager is accessed; set it before then, because
     * later changes are ignored, and a null at that moment leaves every status call a no-op for
     * good.
     */
    private var statusLayoutProvider: LayoutProvider<StatusLayoutManager>? = null

    override fun getHandler(): Handler = safetyHandler

    /**
     * A property named handler would compile to getHandler(), clashing with the override above, so
     * its getter is renamed for the JVM.
     */
    val handler: Handler
        @JvmName("handlerValue") get() = safetyHandler

    override fun showToast(resId: Int) {
        showToast(context.getString(resId))
    }

    override fun showToast(text: CharSequence?) {
        //显示 toast
        context.showToast(text)
    }

    override fun showLoadingDialog(cancelable: Boolean) {
        // The dialog is built once and reused; only its cancelable flag changes on each later
        // call.
        if (loadingDialog == null) {
            //避免重复 new 对象
            // The loading view is a fixed 52dp square, e.g. 156px at density 3.
            val widthAndHeight = context.dpToPx(52f)
            val dialog = AppCompatDialog(
                context,
                R.style.CommonDialogStyle
            )
            dialog.setContentWithParams(
                LoadingView(dialog.context),
                FrameLayout.LayoutParams(widthAndHeight, widthAndHeight)
            )
            dialog.setCanceledOnTouchOutside(false)
            loadingDialog = dialog
        }
        //设置是否可以手动取消
        loadingDialog?.setCancelable(cancelable)
        loadingDialog?.show()

    }

    override fun showLoadingDialog() {
        showLoadingDialog(true)
    }

    override fun dismissLoadingDialog() {
        // Any exception from dismissing is printed and swallowed, so the caller never sees it.
        try {
            loadingDialog?.takeIf { it.isShowing }?.dismiss()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

    }


    override fun onBack(activity: Activity) {
        // A BaseActivity handles back through its own onBackClick; any other activity uses goBack.
        if (activity is BaseActivity) {
            activity.onBackClick()
        } else {
            activity.goBack()
        }
    }

    override fun showContent() {
        statusLayoutManager?.showContent()
    }

    override fun showLoading() {
        statusLayoutManager?.showLoading()
    }

    override fun release() {
        // Reading safetyHandler here creates the handler if it was never used. loadingDialog keeps
        // its reference, so a later showLoadingDialog shows the same dialog again.
        safetyHandler.release()
        loadingDialog?.dismiss()
    }

    override fun showContentAgain() {
        statusLayoutManager?.showContentAgain()
    }

    override fun showEmpty() {
        statusLayoutManager?.showEmpty()
    }

    override fun setStatusLayoutProvider(provider: LayoutProvider<StatusLayoutManager>?) {
        statusLayoutProvider = provider
    }

    override fun showError() {
        statusLayoutManager?.showError()
    }

    override fun isSameLayout(): Boolean {
        // Without a status manager this reports false.
        return statusLayoutManager?.isSameLayout() ?: false
    }

    override fun showNetworkError() {
        statusLayoutManager?.showNetworkError()
    }

    override fun showNetworkPoor() {
        statusLayoutManager?.showNetworkPoor()
    }

    override fun getContext(): Context {
        return context

    }


    /** Shows the error view with the given text */
    fun showStatus(text: CharSequence?) {
        statusLayoutManager?.let {
            it.showError()
            // Sets the error text only if the error layout holds a status_state_desc TextView;
            // otherwise the error view shows unchanged.
            it.getErrorLayout().findViewById<TextView>(R.id.status_state_desc)?.text = text
        }
    }

    val safetyHandler: WeakMessageHandler
        get() = safetyHandlerLazy.value

    val statusLayoutManager: StatusLayoutManager?
        get() = statusLayoutManagerLazy.value

}
