/*
 * Turns recharge-screen actions into repository calls run on the IO dispatcher. Results go out as
 * RechargeUpdate events on updateFlow, and failures go to the base class's events channel as
 * message tips or an error layout status. onAction routes each Action to one of four methods. Each
 * method launches its own coroutine in viewModelScope, so requests do not wait for one another and
 * their results may arrive in any order. Any exception thrown by a repository call is caught and
 * turned into ApiResult.error, so the collector always gets a result instead of the coroutine
 * failing.
 */
package com.game.fortune.recharge

import androidx.lifecycle.viewModelScope
import com.game.common.mvi.BaseViewModel
import com.game.common.mvi.BaseViewModel.BaseAction
import com.game.common.mvi.BaseViewModel.ViewState
import com.game.common.statuslayout.StatusLayout
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.zip
import kotlinx.coroutines.launch
import unnamed.AccountBalance
import unnamed.ApiResult
import unnamed.CashbackInfo
import unnamed.PaymentSecurity
import unnamed.RechargeOrder
import unnamed.RechargeRepository
import kotlinx.coroutines.Dispatchers

class RechargeViewModel(
) : BaseViewModel<RechargeRepository>() {
    sealed class RechargeUpdate {
        data class UpdateRechargeOptions(val rechargeOption: CashbackInfo, val accountBalance: AccountBalance) :
            RechargeUpdate()

        data class UpdateAccountBalance(val accountBalance: AccountBalance) : RechargeUpdate()
        data class UpdatePaymentSecurity(val paymentSecurity: PaymentSecurity) :
            RechargeUpdate()

        data class UpdateRechargeAction(val rechargeOrder: RechargeOrder) :
            RechargeUpdate()
    }

    /**
     * Created with no replay, so a collector that subscribes after an update was sent does not
     * receive it.
     */
    private val updates = MutableSharedFlow<RechargeUpdate>()
    val updateFlow = updates.asSharedFlow()

    sealed class Action : BaseAction() {
        object QueryRechargeOptionsAction : Action()
        object QueryAccountBalanceAction : Action()

        object QueryPaymentSecurityAction : Action()

        data class RechargeAction(val amount: Long, val walletType: String?) : Action()
    }

    override fun onAction(action: BaseAction) {
        // The base class handles the action first, then it is routed to the matching request
        // method.
        super.onAction(action)
        when (action) {
            is Action.RechargeAction -> {
                doRecharge(action.amount, action.walletType)
            }

            is Action.QueryAccountBalanceAction -> {
                queryAccountBalance()
            }

            is Action.QueryPaymentSecurityAction -> {
                queryPaymentSecurity()
            }

            is Action.QueryRechargeOptionsAction -> {
                queryRechargeOptions()
            }
        }
    }

    fun doRecharge(amount: Long, walletType: String?) {
        viewModelScope.launch {
            flow {
                emit(model.recharge(amount, walletType))
            }.flowOn(Dispatchers.IO).catch {
                emit(ApiResult.error(it))
            }.showLoading().collect {
                with(it) {
                    if (isSuccess && data != null) {
                        val rechargeOrder: RechargeOrder = data!!
                        // The order's amount is overwritten with the requested one; recharge(500,
                        // w) yields an order whose amount is 500 whatever the response held.
                        rechargeOrder.amount = amount
                        updates.sendEvent(RechargeUpdate.UpdateRechargeAction(rechargeOrder))
                    } else {
                        // Shown when the call fails or succeeds with null data.
                        events.sendEvent(ViewState.MessageTips(message, true))
                    }
                }
            }
        }
    }

    fun queryAccountBalance() {
        viewModelScope.launch {
            flow {
                emit(model.queryAccountBalance())
            }.flowOn(Dispatchers.IO).catch {
                emit(ApiResult.error(it))
            }.collect {
                with(it) {
                    // A failed balance query sends nothing, neither an update nor a tip.
                    if (isSuccess && data != null) {
                        updates.sendEvent(RechargeUpdate.UpdateAccountBalance(data!!))
                    }
                }
            }
        }
    }

    fun queryPaymentSecurity() {
        viewModelScope.launch {
            flow {
                emit(model.queryPaymentSecurity())
            }.flowOn(Dispatchers.IO).catch {
                emit(ApiResult.error(it))
            }.collect {
                with(it) {
                    if (isSuccess && data != null) {
                        updates.sendEvent(RechargeUpdate.UpdatePaymentSecurity(data!!))
                    } else {
                        events.sendEvent(ViewState.MessageTips(message, true))
                    }
                }
            }
        }
    }

    fun queryRechargeOptions() {
        viewModelScope.launch {
            // Options and balance are fetched together; both must succeed
            flow {
                emit(model.queryRechargeOptions())
            }.flowOn(Dispatchers.IO).catch {
                emit(ApiResult.error(it))
            }.zip(flow {
                emit(model.queryAccountBalance())
            }.flowOn(Dispatchers.IO).catch { cause: Throwable ->
                emit(ApiResult.error(cause))
            }) { options, accountResponse ->
                Pair(options, accountResponse)
            }.collect {
                // The update is sent only when both results succeed; one failure is enough for the
                // error path.
                if (it.first.isSuccess && it.second.isSuccess) {
                    updates.sendEvent(
                        RechargeUpdate.UpdateRechargeOptions(
                            it.first.data!!,
                            it.second.data!!
                        )
                    )
                } else {
                    // The error layout status is sent before the tip.
                    events.sendEvent(ViewState.LayoutStatus(StatusLayout.ERROR))
                    // The options message takes priority. The balance message appears only when
                    // the options message is null, for example when options succeeded and only the
                    // balance call failed.
                    events.sendEvent(ViewState.MessageTips(it.first.message ?: it.second.message, true))
                }
            }
        }
    }


}
