/*
 * Runs the splash screen's two background requests, the review-state query and the token sign-in,
 * and reports their outcomes as State events. Each action reaching handleAction launches a
 * coroutine in viewModelScope that calls the repository on the IO dispatcher and turns any
 * exception into an error Resource. It then hands the result to a collector that pushes a State
 * into mutableState, which observers read through getState.
 */
package com.game.fortune.splash

import androidx.lifecycle.viewModelScope
import com.game.common.mvi.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch
import unnamed.LoginResponse
import unnamed.Resource
import unnamed.SplashRepository

class SplashViewModel : BaseViewModel<SplashRepository>() {

    sealed class Action : BaseAction() {
        object QueryReviewState : Action()
        data class SignInByToken(val token: String?) : Action()
    }

    sealed class State {
        data class UpdateReviewState(val flag: Int?) : State()
        data class LoginResult(val success: Boolean, val loginRecord: LoginResponse?) : State()
    }

    /**
     * Internal so the collectors in this package can emit into it. With no replay, an event sent
     * while nobody is subscribed is dropped.
     */
    internal val mutableState = MutableSharedFlow<State>()
    private val state = mutableState.asSharedFlow()
    fun getState(): SharedFlow<State> {
        return state
    }

    override fun handleAction(action: BaseAction) {
        // The base class handles the action first. Actions not declared here fall into the empty
        // else branch.
        super.handleAction(action)
        when (action) {
            is Action.QueryReviewState -> queryReviewState()
            is Action.SignInByToken -> signInByToken(action.token)
            else -> {
            }
        }
    }

    fun queryReviewState() {
        // Each call starts its own coroutine, so repeated actions run concurrently and may report
        // out of order.
        viewModelScope.launch {
            flow {
                emit(model.fetchReviewState())
            }.flowOn(Dispatchers.IO).catch { e ->
                emit(Resource.error(e))
            }.collect(ReviewStateCollector(this@SplashViewModel))
        }
    }
    fun signInByToken(token: String?) {
        viewModelScope.launch {
            flow {
                emit(model.signIn(token))
            }.flowOn(Dispatchers.IO).catch { e ->
                emit(Resource.error(e))
            }.collect(LoginResultCollector(this@SplashViewModel))
        }
    }
}
