/*
 * Connects view-model flows to a lifecycle-owning screen. One-shot events from a SharedFlow are
 * collected while the owner is started and dispatched to UIManager, keyboard or message calls.
 * State from a StateFlow is reduced to one, two or three property values, deduplicated, and passed
 * on only when those values change. reduceState and mapState work synchronously on the current
 * state value. All collectors run in the owner's lifecycleScope, so they end when it is destroyed.
 */
package com.game.common.mvi

import android.app.Activity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.game.common.ApplicationHelper
import com.game.common.base.UIManager
import com.game.common.extension.hideKeyboard
import com.game.common.extension.showKeyboard
import com.game.common.statuslayout.StatusLayout
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import unnamed.StatePair
import unnamed.StateTriple
import unnamed.StateTuple1
import kotlin.reflect.KProperty1

/**
 * Extension to collect a flow of events while the lifecycle is at least started.
 */
fun <T : Any> SharedFlow<T>.observeEvent(
    lifecycleOwner: LifecycleOwner,
    action: (T) -> Unit
) {
    // launchWhenStarted pauses this collector while the owner is below STARTED and resumes it
    // afterwards, whereas observeState cancels and relaunches its collector.
    lifecycleOwner.lifecycleScope.launchWhenStarted {
        collect { event -> action(event) }
    }
}

/**
 * Without a distinct JVM name, this function and the extension above would compile to static
 * methods with identical parameters (SharedFlow, LifecycleOwner, Function1) and clash.
 */
@JvmName("observeEventOf")
fun <T : Any> observeEvent(flow: SharedFlow<T>, lifecycleOwner: LifecycleOwner, action: (T) -> Unit) =
    flow.observeEvent(lifecycleOwner, action)

/**
 * Extension to observe a flow of UI events and mapping the correct callback.
 */
fun SharedFlow<BaseViewModel.ViewState>.observeEvents(
    activity: Activity,
    lifecycleOwner: LifecycleOwner,
    uiManager: UIManager
) {
    // The when is a statement, so any ViewState subtype without a branch is silently skipped.
    observeEvent(lifecycleOwner) { event ->
        when (event) {
            is BaseViewModel.ViewState.LayoutStatus -> {
                // Unknown status codes are ignored
                when (event.status) {
                    StatusLayout.LOADING -> uiManager.showLoading()
                    StatusLayout.CONTENT -> uiManager.showContent()
                    StatusLayout.EMPTY -> uiManager.showEmpty()
                    StatusLayout.ERROR -> uiManager.showError()
                    StatusLayout.NETWORK_ERROR -> uiManager.showNetworkError()
                    StatusLayout.NETWORK_POOR -> uiManager.showNetworkPoor()
                }
            }
            is BaseViewModel.ViewState.MessageTips -> {
                val message = event.message
                // A null or empty message shows nothing. When dialogModel is true the message goes
                // to an activity dialog, otherwise to a toast.
                if (!message.isNullOrEmpty()) {
                    if (event.dialogModel)
                        ApplicationHelper.showMessage(activity, message)
                    else
                        uiManager.showToast(message)
                }
            }
            is BaseViewModel.ViewState.SoftInput -> when {
                event.show -> activity.showKeyboard()
                else -> activity.hideKeyboard()
            }
            is BaseViewModel.ViewState.LoadingDialog -> {
                when {
                    // cancelable is only consulted when showing; a hide event just dismisses the
                    // dialog.
                    event.show -> uiManager.showLoadingDialog(event.cancelable)
                    else -> uiManager.dismissLoadingDialog()
                }
            }
        }
    }
}

/**
 * Extension to observe state changes based on 3 properties.
 */
inline fun <T : Any, A, B, C> StateFlow<T>.observeState(
    lifecycleOwner: LifecycleOwner,
    prop1: KProperty1<T, A>,
    prop2: KProperty1<T, B>,
    prop3: KProperty1<T, C>,
    crossinline action: (a: A, b: B, c: C) -> Unit
) {
    lifecycleOwner.lifecycleScope.launch {
        // The inner block is cancelled on stop and relaunched on start. Because a StateFlow
        // replays its current value, action runs again with the current values after each restart.
        lifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            // Each state is reduced to a triple compared by equals. A state change that touches
            // only other fields gives an equal triple and is dropped.
            map { state -> StateTriple(prop1.get(state), prop2.get(state), prop3.get(state)) }
                .distinctUntilChanged()
                .collect { (a, b, c) -> action(a, b, c) }
        }
    }
}

/**
 * Extension to observe state changes based on 2 properties.
 */
inline fun <T : Any, A, B> StateFlow<T>.observeState(
    lifecycleOwner: LifecycleOwner,
    prop1: KProperty1<T, A>,
    prop2: KProperty1<T, B>,
    crossinline action: (a: A, b: B) -> Unit
) {
    lifecycleOwner.lifecycleScope.launch {
        lifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            map { state -> StatePair(prop1.get(state), prop2.get(state)) }
                .distinctUntilChanged()
                .collect { (a, b) -> action(a, b) }
        }
    }
}

/**
 * Extension to observe state changes based on only 1 property.
 */
inline fun <T : Any, A> StateFlow<T>.observeState(
    lifecycleOwner: LifecycleOwner,
    prop1: KProperty1<T, A>,
    crossinline action: (a: A) -> Unit
) {
    lifecycleOwner.lifecycleScope.launch {
        lifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            // A single value is wrapped so that the same distinct-and-destructure pattern applies;
            // action receives it.a.
            map { state -> StateTuple1(prop1.get(state)) }
                .distinctUntilChanged()
                .collect { action(it.a) }
        }
    }
}

/**
 * Extension to reduce the current value of the flow and set the result.
 */
fun <T : Any> MutableStateFlow<T>.reduceState(reducer: T.() -> T) {
    // The reducer gets the current state as its receiver and returns the replacement.
    // MutableStateFlow does not re-emit a value equal to the current one.
    value = value.run(reducer)
}

/**
 * Maps the current value of the state flow.
 */
fun <T : Any, R> mapState(state: StateFlow<T>, block: T.() -> R): R {
    // Reads a single snapshot of the current value; nothing is observed afterwards.
    return state.value.run(block)
}

/**
 * Extension to emit a value into the flow.
 */
suspend inline fun <T : Any> MutableSharedFlow<T>.emitValue(value: T) {
    // emit may suspend if the flow's buffer is full, depending on how the flow was created.
    this.emit(value)
}
