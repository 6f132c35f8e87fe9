/*
 * Turns sign-in screen actions into repository calls and reports their outcomes on two event
 * streams. handleAction routes each action to one of four methods. Each method launches a
 * coroutine in viewModelScope, runs one repository call on Dispatchers.IO, turns any thrown
 * exception into an error Resource, and collects the single result. Successes go to the state flow
 * as SignInState values, and failures go to the inherited events flow as ViewState values.
 */
package com.game.fortune.signin

import androidx.lifecycle.viewModelScope
import com.game.common.mvi.BaseViewModel
import com.game.common.statuslayout.StatusLayout
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch
import unnamed.DailyTaskEntity
import unnamed.Resource
import unnamed.SignInRepository
import unnamed.SignInTaskEntity
import kotlinx.coroutines.Dispatchers

class SignInViewModel : BaseViewModel<SignInRepository>() {

    sealed class SignInState {
        data class UpdateDailyTasks(val dailyTask: DailyTaskEntity?) : SignInState()
        data class UpdateSignInTasks(val signInTask: SignInTaskEntity?) : SignInState()
        object SignedIn : SignInState()
        object RewardReceived : SignInState()
    }

    sealed class SignInAction : BaseAction() {
        object SignIn : SignInAction()
        object QueryDailyTasks : SignInAction()
        object QuerySignInTasks : SignInAction()
        /**
         * The nullable taskId is passed unchanged to model.receiveReward.
         */
        data class ReceiveReward(val taskId: String?) : SignInAction()
    }

    /**
     * No replay is configured, so a state emitted while nothing collects is not delivered to later
     * collectors.
     */
    private val _state = MutableSharedFlow<SignInState>()
    
    val state = _state.asSharedFlow()


    /**
     * The base class handles the action first; SignInAction values are then dispatched here, and
     * other actions match no branch because this when is a statement with no else.
     */
    override fun handleAction(action: BaseAction) {
        super.handleAction(action)

        when(action) {
            SignInAction.QueryDailyTasks -> queryDailyTasks()
            SignInAction.QuerySignInTasks -> querySignInTasks()
            SignInAction.SignIn -> signin()
            is SignInAction.ReceiveReward -> receiveReward(action.taskId)
        }
    }

    fun querySignInTasks() {
        viewModelScope.launch {
            // Only this block runs on the Dispatchers.IO context; the collect below stays on the
            // viewModelScope dispatcher.
            flow {
                emit(model.signInTasks())
            }.flowOn(Dispatchers.IO).catch {
                emit(
                    Resource.error<SignInTaskEntity>(
                        it
                    )
                )
            }.collect { res: Resource<SignInTaskEntity> ->
                if (res.isSuccess) {
                    _state.sendEvent(SignInState.UpdateSignInTasks(res.data))
                } else {
                    // failed query: report the error status, then the message
                    events.sendEvent(ViewState.LayoutStatus(StatusLayout.ERROR))
                    events.sendEvent(ViewState.MessageTips(res.message, true))
                }
            }
        }
    }

    fun queryDailyTasks() {
        viewModelScope.launch {
            flow {
                emit(model.dailyTasks())
            }.flowOn(Dispatchers.IO).catch { e ->
                emit(Resource.error<DailyTaskEntity>(e))
            }.collect { res: Resource<DailyTaskEntity> ->
                if (res.isSuccess) {
                    _state.sendEvent(SignInState.UpdateDailyTasks(res.data))
                } else {
                    // failed query: report the error status, then the message
                    events.sendEvent(ViewState.LayoutStatus(StatusLayout.ERROR))
                    events.sendEvent(ViewState.MessageTips(res.message, true))
                }
            }
        }
    }

    fun signin() {
        viewModelScope.launch {
            // Unlike the two queries, sign-in and reward claims are wrapped in showLoading.
            flow {
                emit(model.signIn())
            }.flowOn(Dispatchers.IO).catch {
                // A failure becomes Resource<Any> so that it has the same type as a successful
                // signIn result.
                emit(Resource.error<Any>(it))
            }.showLoading().collect { result: Resource<Any> ->
                if (result.isSuccess) {
                    _state.sendEvent(SignInState.SignedIn)
                } else {
                    // Unlike the query methods, a failure here shows only a message and leaves the
                    // layout status unchanged.
                    events.sendEvent(ViewState.MessageTips(result.message, true))
                }
            }
        }
    }

    fun receiveReward(taskId: String?) {
        viewModelScope.launch {
            flow {
                emit(model.receiveReward(taskId))
            }.flowOn(Dispatchers.IO).catch {
                emit(Resource.error<Any>(it))
            }.showLoading().collect { result: Resource<Any> ->
                if (result.isSuccess) {
                    // The screen learns only that the reward was received, because the result's
                    // data is not forwarded.
                    _state.sendEvent(SignInState.RewardReceived)
                } else {
                    events.sendEvent(ViewState.MessageTips(result.message, true))
                }
            }
        }
    }
}
