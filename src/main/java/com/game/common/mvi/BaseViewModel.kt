/*
 * Provides a base view model that builds its service model by reflection from the subclass's type
 * argument, runs suspend requests as flows, and sends UI events through a shared flow. A request
 * passed to launchFlow runs on the IO dispatcher, and its result or any thrown error is wrapped in
 * a Resource. showLoading brackets such a flow with LoadingDialog events on events. Actions pass
 * from dispatch to onAction to handleAction.
 */
package com.game.common.mvi

import android.content.Context
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.game.common.ApplicationHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import unnamed.Resource
import unnamed.ServiceFactory

open class BaseViewModel<Model : ServiceFactory> : ViewModel(), DefaultLifecycleObserver {
    val context: Context by lazy {
        ApplicationHelper.getApplication()
    }
    /**
     * Built on first access; if createModel finds no matching type argument it returns null and
     * this cast fails there.
     */
    open val model: Model by lazy {
        createModel() as Model
    }

    //视图事件通道
    val events = MutableSharedFlow<ViewState>()
    /**
     * Read-only view for collectors; with no replay, an event emitted while nobody collects is
     * lost.
     */
    val eventFlow = events.asSharedFlow()

    // 动态实例化泛型
    @Suppress("Unchecked_Cast")
    fun createModel(): Model? {
        var type: Type? = null
        // The type argument is only found on the direct superclass, e.g. EmptyViewModel yields
        // EmptyModel, but a subclass of EmptyViewModel sees a non-parameterized superclass and
        // gets null.
        val genericSuperclass = this::class.java.genericSuperclass
        if (genericSuperclass is ParameterizedType) {
            // Each argument is cast to Class, and the first one assignable to ServiceFactory is
            // chosen.
            for (argument in genericSuperclass.actualTypeArguments) {
                //判断获取到的类是否是ServiceFactory的子实现类
                if (ServiceFactory::class.java.isAssignableFrom((argument as Class<*>))) {
                    type = argument
                    break
                }
            }
        }
        // newInstance needs an accessible no-argument constructor.
        return (type as? Class<*>)?.newInstance() as? Model
    }


    fun <T> launchFlow(api: suspend () -> Resource<T>): Flow<Resource<T>> {
        // Because catch sits after flowOn, an exception thrown by api on the IO thread is turned
        // into a single Resource.error item.
        return flow { emit(api.invoke()) }.flowOn(Dispatchers.IO)
            .catch { emit(Resource.error(it)) }
    }

    fun launchHttp(block: suspend CoroutineScope.() -> Unit) {
        // Runs in viewModelScope, so the work is cancelled when the view model is cleared.
        viewModelScope.launch(block = block)
    }

    fun <T> MutableSharedFlow<T>.setEvent(value: T) {
        // Emitting inside a new coroutine lets callers send from non-suspending code.
        viewModelScope.launch { emit(value) }
    }

    //开始时显示加载框，流结束时关闭加载框
    fun <T> Flow<T>.showLoading(show: Boolean = true): Flow<T> {
        return if (show) {
            // onCompletion also runs on error or cancellation, so the dialog is closed in every
            // case.
            onStart { events.setEvent(ViewState.LoadingDialog(true)) }
                .onCompletion { events.setEvent(ViewState.LoadingDialog(false)) }
        } else this
    }

    fun <T> MutableSharedFlow<T>.sendEvent(value: T) = setEvent(value)

    @JvmName("sendEventTo")
    fun <T> sendEvent(flow: MutableSharedFlow<T>, value: T) = flow.setEvent(value)

    /** What [launchFlow] does with a failed request: hands the collector an error result */
    fun <T> launchFlowErrorHandler(): suspend FlowCollector<Resource<T>>.(Throwable) -> Unit =
        { emit(Resource.error(it)) }

    /**
     * Does nothing by default; subclasses override it to react to actions.
     */
    open fun handleAction(action: BaseAction) {}

    // The action entry points: each hands on to the next, so a view model may override any one
    open fun onAction(action: BaseAction) = handleAction(action)

    open fun dispatch(action: BaseAction) = onAction(action)

    open class BaseAction
    sealed class ViewState {
        data class LayoutStatus(val status: Int) : ViewState()

        data class LoadingDialog(
            val show: Boolean,
            val cancelable: Boolean = true
        ) : ViewState()

        data class SoftInput(val show: Boolean) : ViewState()

        data class MessageTips(val message: CharSequence?, val dialogModel: Boolean = false) :
            ViewState()
    }
}
