/*
 * Resolves the ViewModel class from the subclass's generic argument by reflection and creates it
 * on first access of viewModel. It asks ViewModelProvider first; on an exception it builds the
 * instance directly, using the Application constructor for AndroidViewModel subclasses and the
 * no-argument constructor otherwise. After onCreate, initEvents then initStates run once the
 * activity is resumed, and by default initEvents observes the view model's event flow.
 */
package com.game.common.base

import android.app.Application
import android.os.Bundle
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.withResumed
import com.game.common.mvi.BaseViewModel
import com.game.common.mvi.observeEvents
import kotlinx.coroutines.launch
import java.lang.reflect.ParameterizedType

/**
 * 带 MVI 支持的 Activity 基类
 * 自动完成 ViewModel 注入和事件绑定
 *
 * 子类只需：
 * 1. 定义一个实现 BaseViewModel 的 ViewModel
 * 2. 将泛型指定为该 ViewModel
 * 3. 在 UI 中调用 viewModel 的方法
 *
 */
abstract class BaseMVIActivity<ViewModel : BaseViewModel<*>> : BaseActivity() {
    val viewModel: ViewModel by lazy {
        createViewModel()
    }

    /**
     * The argument is read only from the direct superclass, so the class handed to the provider
     * must name the ViewModel type itself; otherwise type is null and !! throws.
     */
    @Suppress("UNCHECKED_CAST")
    private fun createViewModel(): ViewModel {
        val type =
            (javaClass.genericSuperclass as? ParameterizedType)
                ?.actualTypeArguments
                ?.firstOrNull { BaseViewModel::class.java.isAssignableFrom(it as Class<*>) }
                ?.let { it as? Class<*> }


        return try {
            ViewModelProvider(this)[type!! as Class<BaseViewModel<*>>]
        } catch (e: Exception) {
            if (AndroidViewModel::class.java.isAssignableFrom(type!!)) {
                type.getConstructor(Application::class.java)
                    .newInstance(application) as BaseViewModel<*>
            } else {
                type.getDeclaredConstructor().newInstance() as BaseViewModel<*>
            }
        } as ViewModel
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // initEvents runs before initStates, so events are observed before the initial state is
        // applied.
        val owner = lifecycleOwner
        owner.lifecycleScope.launch {
            owner.lifecycle.withResumed {
                initEvents()
                initStates()
            }
        }
    }

    open fun initStates(){}
    open fun initEvents() {
        viewModel.eventFlow.observeEvents(activity, lifecycleOwner, uiManager)
    }
}
