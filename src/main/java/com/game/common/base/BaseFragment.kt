/*
 * Inflates the fragment's layout once and keeps the same root view for later view recreations,
 * detaching it from its old parent before returning it. On the first inflate it runs initViews,
 * initStates, initEvents and initOthers in that order, then starts loadData once the view
 * lifecycle is resumed. The lazily built uiManager gets a provider that wraps the root's first
 * child in a status layout, with this fragment as the retry listener. A retry shows loading and
 * calls loadData again.
 */
package com.game.common.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.IdRes
import androidx.core.view.get
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.withResumed
import com.game.common.statuslayout.StatusLayoutManager
import com.game.common.statuslayout.StatusViews
import kotlinx.coroutines.launch
import unnamed.AppLogger
import unnamed.ContentContract
import unnamed.OnRetryListener

/**
 * 这里需要解决几个问题
 * 1、onCreateView中重复inflate布局的问题：先尝试从rootView中取出自身然后返回
 * 2、支持状态布局
 * 3、为避免子类过多实现一些方法，统一在这个基类中实现默认方式，具体方法可在子类按需重写
 */
abstract class BaseFragment : Fragment(), ContentContract, OnRetryListener {

    /**
     * Set to the fragment in onCreate, then replaced by viewLifecycleOwner in onCreateView, so the
     * init methods and loadData see the view lifecycle.
     */
    lateinit var lifecycleOwner: LifecycleOwner

    lateinit var fragment: Fragment

    override lateinit var rootView: View

    private lateinit var attachedContext: Context

    var isViewReady: Boolean = false

    /**
     * Being lazy, requireActivity is only called on first use. The provider lambda calls
     * createStatusLayoutManager only when UIManager invokes it.
     */
    val uiManager: UIManager by lazy {
        UIManager(requireActivity()).apply {
            setStatusLayoutProvider {
                createStatusLayoutManager()
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        attachedContext = context
        fragment = this
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        lifecycleOwner = this
        super.onCreate(savedInstanceState)
        arguments?.let {
            onRestoreState(it)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        lifecycleOwner = viewLifecycleOwner
        // rootView outlives onDestroyView, so a recreated view reuses it. Detaching it first is
        // required because a View can have only one parent.
        if (this::rootView.isInitialized) {
            (rootView.parent as? ViewGroup)?.removeView(rootView)
        } else {
            rootView = inflater.inflate(getContentLayoutId(), container, false)
            initViews(rootView)
            initStates()
            initEvents()
            initOthers()
            // The owner is captured here so the coroutine stays tied to this view lifecycle.
            // withResumed runs loadData once that lifecycle is at least resumed, and the launch is
            // cancelled if it is destroyed first.
            val owner = lifecycleOwner
            owner.lifecycleScope.launch {
                owner.lifecycle.withResumed {
                    loadData()
                }
            }
        }
        return rootView
    }

    /**
     * isViewReady is cleared before the subclass hook runs. release comes after super, and reading
     * uiManager here creates it if nothing used it before.
     */
    override fun onDestroyView() {
        isViewReady = false
        onDestroyViewFragment()
        super.onDestroyView()
        uiManager.release()
    }

    /** Runs as the view is destroyed, before the fragment's own view teardown */
    open fun onDestroyViewFragment() {}

    override fun onResume() {
        super.onResume()
        AppLogger.tag("BaseFragment").debug(this::class.java.name)
    }

    /**
     * Description: 通过[StatusViews]创建状态布局管理器，如果子类有其它需求，可重写此方法
     */
    override fun createStatusLayoutManager(): StatusLayoutManager {
        return StatusViews
            .create(requireContext())
            .setContentLayout(getContentView())
            .setRetryListener(this)
            .build()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        isViewReady = true
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * Description:
     *
     * 在状态布局中点击重试按钮
     */
    override fun onRetryAction(view: View) {
        uiManager.showLoading()
        loadData()
    }

    /**
     * 处理[Fragment]的arguments，仅在arguments不为空时调用
     */
    open fun onRestoreState(bundle: Bundle) {

    }

    /**
     * Description: 在这里执行状态的初始化，通常是[UI]的初始状态
     */
    open fun initStates() {

    }

    open fun initEvents() {

    }

    /**
     * When the root is a ViewGroup, its first child is the view the status layout wraps; a root
     * with no children throws here.
     */
    override fun getContentView(): View {
        return if (rootView is ViewGroup) {
            (rootView as ViewGroup)[0]
        } else {
            rootView
        }
    }

    /**
     * Falls back to the context saved in onAttach; before onAttach the lateinit read throws.
     */
    override fun getContext(): Context {
        return super.getContext() ?: attachedContext
    }

    /**
     * Searches only inside rootView, and the cast to T is unchecked.
     */
    fun <T : View> findView(@IdRes viewId: Int): T {
        return rootView.findViewById(viewId)
    }

    fun <T : View> findViewById(@IdRes viewId: Int): T = findView(viewId)
}
