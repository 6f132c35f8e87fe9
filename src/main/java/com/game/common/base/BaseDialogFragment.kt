/*
 * Provides a base for dialog fragments that hide the system bars, inflate a subclass layout once
 * into a cached FrameLayout, and start loading data when the view lifecycle is resumed. The
 * callbacks run in a set order: onAttach stores the context, onCreate passes the arguments to a
 * hook, onCreateView builds or reattaches the root, and onViewCreated sizes the window. A lazily
 * built UIManager gets a status layout that wraps the inflated content, with this fragment as its
 * retry listener. The show helpers tag the fragment with its canonical class name, and dismissal
 * is forwarded to an optional listener.
 */
package com.game.common.base

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.FrameLayout
import androidx.annotation.IdRes
import androidx.appcompat.app.AppCompatDialog
import androidx.core.view.get
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.withResumed
import com.game.common.R
import com.game.common.statuslayout.StatusLayoutManager
import com.game.common.statuslayout.StatusViews
import com.game.common.utils.AutoSizeHelper
import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import kotlinx.coroutines.launch
import unnamed.AppLogger
import unnamed.OnRetryListener
import unnamed.StatusLayoutProvider

abstract class BaseDialogFragment : DialogFragment(), StatusLayoutProvider,OnRetryListener{

    var dismissListener:DialogInterface.OnDismissListener?=null

    /**
     * If UIManager calls this provider before onCreateView has run, getContentView throws on the
     * uninitialized rootView.
     */
    val uiManager:UIManager by lazy {
        UIManager(requireActivity()).apply {
            setStatusLayoutProvider{
                createStatusLayoutManager()
            }
        }
    }

    /**
     * Holds the context from onAttach, which getContext falls back to once the fragment is
     * detached.
     */
    private lateinit var context:Context

    private lateinit var rootView:View

    var viewCreated:Boolean = false

    lateinit var fragment: Fragment

    lateinit var lifecycleOwner: LifecycleOwner

    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.context = context
        this.fragment = this
        AutoSizeHelper.adaptResources(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so the owner is already usable there; onCreateView later
        // replaces it with the view lifecycle owner.
        lifecycleOwner = this
        super.onCreate(savedInstanceState)
        arguments?.let {
            onArgumentsReceived(it)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        ImmersionBar.with(this)
                .hideBar(BarHide.FLAG_HIDE_BAR)
                .init()
        lifecycleOwner = viewLifecycleOwner
        // When the view is recreated, the cached root is reused, so initViews, onViewInflated,
        // initOthers and loadData are not run a second time.
        if(::rootView.isInitialized) {
            // Reuse the cached root view: detach it from its previous parent first
            (rootView.parent as? ViewGroup)?.removeView(rootView)
        } else {
            // Wrapping the layout in a FrameLayout makes the inflated layout child 0, which is
            // what getContentView returns.
            rootView = FrameLayout(requireContext())
            inflater.inflate(getContentLayoutId(), rootView as FrameLayout, true)
            initViews(rootView)
            onViewInflated()
            initOthers()
            // The owner is captured once; withResumed defers loadData until the view lifecycle is
            // RESUMED, and the launch is cancelled if that lifecycle is destroyed first.
            val owner = lifecycleOwner
            owner.lifecycleScope.launch {
                owner.withResumed {
                    loadData()
                }
            }
        }
        return rootView
    }

    override fun createStatusLayoutManager(): StatusLayoutManager {
        return StatusViews
                .create(requireContext())
                .setContentLayout(getContentView())
                .setRetryListener(this)
                .build()
    }

    open fun getDialogWidth()=ViewGroup.LayoutParams.WRAP_CONTENT

    /**
     * For example, a 2000 px tall display gives a height of 1900 px.
     */
    open fun getDialogHeight(): Int {
        val metrics = context.resources.displayMetrics
        return (metrics.heightPixels * 0.95).toInt()
    }

    override fun onResume() {
        super.onResume()
        AppLogger.tag("BaseDialogFragment").debug(this::class.java.name)
    }

    /**
     * Once onCreateView has run, rootView is always the FrameLayout, so this returns the inflated
     * content layout.
     */
    override fun getContentView()= if(rootView is ViewGroup){
                                        (rootView as ViewGroup)[0]
                                     }else{
                                        rootView
                                     }

    open fun onDialogCreated(dialog: Dialog) {

    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = AppCompatDialog(getContext(),R.style.CommonDialogStyle)
        // Back press cancels the dialog, but a touch outside it does not.
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(false)
        dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        onDialogCreated(dialog)
        return dialog
    }

    override fun onDestroyView() {
        viewCreated = false
        super.onDestroyView()
        // If uiManager was never used, this line creates it lazily just to release it.
        uiManager.release()
    }

    /**
     * Called from onViewCreated, after the window exists; it applies the width and height hooks
     * and centres the dialog.
     */
    open fun applyWindowLayout() {
        dialog?.run {
            window?.let {
                val layoutParams = it.attributes
                layoutParams.width = getDialogWidth()
                layoutParams.height = getDialogHeight()
                layoutParams.gravity = Gravity.CENTER
                it.attributes = layoutParams
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        viewCreated = true
        super.onViewCreated(view, savedInstanceState)
        applyWindowLayout()
    }
    override fun getRootView()=rootView


    /**
     * Throws if the fragment is detached and onAttach never ran, because the lateinit field is
     * unset.
     */
    override fun getContext() = super.getContext() ?: context

    open fun onViewInflated() {

    }

    /**
     * Shows the loading state, then reloads the data through the subclass.
     */
    override fun onRetryAction(view: View) {
        uiManager.showLoading()
        loadData()
    }

    fun showNowByManager(manager: FragmentManager) {
        // canonicalName is null for anonymous and local classes, so such dialogs get a null tag.
        super.showNow(manager, this.javaClass.canonicalName)
    }

    fun showByTransaction(transaction: FragmentTransaction) = super.show(transaction, this.javaClass.canonicalName)

    fun showByManager(manager: FragmentManager) {
        super.show(manager, this.javaClass.canonicalName)
    }

    fun isDialogShowing() = dialog?.isShowing ?: false

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // The external listener is called after the framework's own dismiss handling.
        dismissListener?.onDismiss(dialog)
    }

    /**
     * The cast to T is unchecked, and the call throws before onCreateView because rootView is not
     * yet set.
     */
    open fun <T : View?> findView(@IdRes id:Int):T {
        return rootView.findViewById<T>(id)
    }

    open fun onArgumentsReceived(bundle: Bundle) {

    }
}
