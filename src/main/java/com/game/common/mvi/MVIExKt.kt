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
    // launchWhenStarted pauses this collector, without cancelling it, while the owner is below
    // STARTED and cancels it when the owner is destroyed, so actions never run while the UI is
    // stopped.
    lifecycleOwner.lifecycleScope.launchWhenStarted {
        collect { event -> action(event) }
    }
}

/**
 * Extension to observe a flow of UI events and mapping the correct callback.
 */
fun SharedFlow<BaseViewModel.UiEvent>.observeEvents(
    activity: Activity,
    lifecycleOwner: LifecycleOwner,
    uiManager: UIManager
) {
    observeEvent(lifecycleOwner) { event ->
        when (event) {
            is BaseViewModel.UiEvent.CommandEvent -> {
                // Unknown status codes are ignored
                when (event.statusCode) {
                    4096 -> uiManager.showLoading()
                    4097 -> uiManager.showContent()
                    4098 -> uiManager.showEmpty()
                    4099 -> uiManager.showError()
                    4100 -> uiManager.showNetworkError()
                    4101 -> uiManager.showCustom()
                }
            }
            is BaseViewModel.UiEvent.MessageEvent -> {
                val message = event.messageText
                // Null or empty messages are dropped without showing anything.
                if (!message.isNullOrEmpty()) {
                    // Dialog-mode messages need the activity; all others go to a toast.
                    if (event.isDialogModel)
                        ApplicationHelper.showMessage(activity, message)
                    else
                        uiManager.showToast(message)
                }
            }
            is BaseViewModel.UiEvent.FinishEvent -> when {
                event.isVisible -> activity.showKeyboard()
                else -> activity.hideKeyboard()
            }
            is BaseViewModel.UiEvent.DialogEvent -> {
                when {
                    event.isShow -> uiManager.showLoadingDialog(event.isCancelable)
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
        // Collection is cancelled on STOPPED and restarted on STARTED; because a StateFlow hands
        // its current value to each new collector and distinctUntilChanged starts fresh, the
        // action runs again with the latest values after every restart.
        lifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            // Only the three selected properties are compared, through the triple's equals, so
            // changes to other state fields do not call the action.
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
            // Same rule as the three-property form: the action runs only when one of the two
            // selected values changes.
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
            map { state -> StateTuple1(prop1.get(state)) }
                .distinctUntilChanged()
                .collect { action(it.value) }
        }
    }
}

/**
 * Extension to reduce the current value of the flow and set the result.
 */
fun <T : Any> MutableStateFlow<T>.reduceState(reducer: T.() -> T) {
    value = value.run(reducer)
}

/**
 * Maps the current value of the state flow.
 */
fun <T : Any, R> mapState(state: StateFlow<T>, block: T.() -> R): R {
    // Reads a single snapshot of the current value; later state changes are not observed.
    return state.value.run(block)
}

/**
 * Extension to emit a value into the flow.
 */
suspend inline fun <T : Any> MutableSharedFlow<T>.emitValue(value: T) {
    this.emit(value)
}
