/*
 * Turns user actions into background calls on the wallet model and reports the results through two
 * flows. onAction sends each action to one of three methods. Each method wraps a single model call
 * in a flow that runs on the IO dispatcher, turns a thrown exception into an error Resource, and
 * is collected in viewModelScope. Results go to state as State values, while failures go to the
 * events flow as messages or a layout status. The exception is a failed balance query, which falls
 * back to DataHolder.
 */
package com.game.fortune.withdrawal

import androidx.lifecycle.viewModelScope
import com.game.common.mvi.BaseViewModel
import com.game.common.statuslayout.StatusLayout
import com.game.fortune.DataHolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch
import unnamed.AccountBalance
import unnamed.Resource
import unnamed.VirtualWallet
import unnamed.WalletModel

class WithdrawalViewModel: BaseViewModel<WalletModel>() {

    sealed class Action : BaseAction() {
        data class WithdrawAction(val amount: Long) : Action() {
            override fun toString(): String {
                return "WithDrawAction(amount=$amount)"
            }
        }

        object QueryAccountBalanceAction : Action()
        object QueryAccountInfoAction : Action()

    }

    sealed class State {
        /**
         * The balance is nullable because the fallback value taken from DataHolder can be null.
         */
        data class UpdateAccountBalanceState(val accountBalance: AccountBalance?) : State() {

            override fun toString(): String {
                return "UpdateAccountBalance(accountBalance=$accountBalance)"
            }
        }
        data class UpdateAccountInfoState(val accountInfo: VirtualWallet) : State() {
            override fun toString(): String {
                return "UpdateAccountInfo(accountInfo=$accountInfo)"
            }
        }
        object DoneState : State()
    }

    /**
     * With no replay, a State sent before the screen starts collecting is not delivered to it
     * later.
     */
    private val _state = MutableSharedFlow<State>()
    val state: SharedFlow<State> = _state.asSharedFlow()
    override fun onAction(action: BaseAction) {
        // Base handling runs first, then the action is dispatched; unmatched actions fall through
        // the when with no effect.
        super.onAction(action)
        when (action) {
            is Action.QueryAccountBalanceAction -> {
                queryAccountBalance()
            }

            is Action.QueryAccountInfoAction -> {
                queryAccountInfo()
            }
            is Action.WithdrawAction -> {
                doWithdraw(action.amount)
            }
        }
    }

    fun doWithdraw(amount: Long) {
        viewModelScope.launch {
            flow {
                emit(model.withdraw(amount))
            }.flowOn(Dispatchers.IO).catch { e -> emit(Resource.error(e)) }.showLoading().collect {
                if (it.isSuccess) {
                    sendEvent(_state, State.DoneState)
                } else {
                    sendEvent(events, ViewState.MessageTips(it.message, true))
                }
            }
        }
    }


    fun queryAccountBalance() {
        viewModelScope.launch {
            flow {
                emit(model.queryAccountBalance())
            }.flowOn(Dispatchers.IO).catch { e -> emit(Resource.error(e)) }.collect {
                val data = it.data
                // A successful Resource whose data is null takes the fallback branch, the same as
                // an error.
                if (it.isSuccess && data != null) {
                    sendEvent(_state, State.UpdateAccountBalanceState(data))
                } else {
                    // On failure or missing data the screen still gets a balance state, taken from
                    // DataHolder.accountBalance, which may itself be null.
                    sendEvent(_state, State.UpdateAccountBalanceState(DataHolder.accountBalance))
                }
            }
        }
    }

    fun queryAccountInfo() {
        viewModelScope.launch {
            flow {
                emit(model.queryAccountInfo())
            }.flowOn(Dispatchers.IO).catch { e -> emit(Resource.error(e)) }.collect {
                val data = it.data
                // This uses the same success-and-non-null rule as the balance query, but there is
                // no fallback value, so any failure goes to the error path.
                if (it.isSuccess && data != null) {
                    sendEvent(_state, State.UpdateAccountInfoState(data))
                } else {
                    // layout status shown when the account info can't be loaded
                    sendEvent(events, ViewState.LayoutStatus(StatusLayout.ERROR))
                    // This message is sent after the ERROR layout status, so the screen gets both
                    // events in that order.
                    sendEvent(events, ViewState.MessageTips(it.message, true))
                }
            }
        }
    }
}
