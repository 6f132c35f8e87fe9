/*
 * Gives dialog fragments a view model found from the subclass's type argument, built on first read
 * of viewModel. initOthers defers observation until the lifecycle owner is RESUMED, then runs
 * observeStates and onPostObserve in that order.
 */
package com.game.common.base

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.withResumed
import com.game.common.mvi.BaseViewModel
import com.game.common.mvi.observeEvents
import java.lang.reflect.ParameterizedType
import kotlinx.coroutines.launch

/**
 * MVI 构架下 Fragment
 */
abstract class BaseMVIDialogFragment<ViewModel : BaseViewModel<*>> : BaseDialogFragment() {

    val viewModel: ViewModel by lazy { createViewModel() }

    /**
     * Reads only the direct superclass's type arguments, so the concrete class must extend this
     * one with a ViewModel class as its argument; otherwise vmClass is null and !! throws. The
     * provider is scoped to this fragment, so repeated calls return the same instance.
     */
    private fun createViewModel(): ViewModel {
        // 从泛型参数中取出 BaseViewModel 的子类
        val vmClass = (javaClass.genericSuperclass as? ParameterizedType)
            ?.actualTypeArguments
            ?.firstOrNull { BaseViewModel::class.java.isAssignableFrom(it as Class<*>) } as? Class<*>
        return ViewModelProvider(this)[vmClass!! as Class<ViewModel>]
    }

    /**
     * 界面处于 RESUMED 状态后开始观察
     */
    override fun initOthers() {
        super.initOthers()
        val owner = lifecycleOwner
        // withResumed runs the block once, when the owner is at least RESUMED; if the owner is
        // destroyed first, the block never runs.
        owner.lifecycleScope.launch {
            owner.withResumed {
                observeStates()
                onPostObserve()
            }
        }
    }

    /**
     * 观察事件状态的变化
     */
    open fun observeStates() {
        viewModel.eventFlow.observeEvents(requireActivity(), lifecycleOwner, uiManager)
    }

    /**
     * 观察之后执行
     */
    open fun onPostObserve() {

    }

}
