/*
 * Turns user actions into repository calls for piggy-bank data, recharge orders and
 * payment-security settings, and reports each result to the UI. Each request runs the repository
 * call in a flow on Dispatchers.Default and turns any thrown exception into an ApiResult error.
 * Successful results go out as UpdateEvent values on updateStateFlow. Failures go out on the
 * inherited events channel as dialog-style message tips.
 */
package com.game.fortune.main.gullak

import androidx.lifecycle.viewModelScope
import com.game.common.mvi.BaseViewModel
import com.game.common.statuslayout.StatusLayout
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch
import unnamed.ApiResult
import unnamed.GullakInfo
import unnamed.GullakRepository
import unnamed.PaymentSecurity
import unnamed.RechargeOrder

class GullakViewModel : BaseViewModel<GullakRepository>() {

    /**
     * The base class handles the action first; BaseAction values that are not Action subtypes
     * match no branch here.
     */
    override fun handleAction(action: BaseAction) {
        super.handleAction(action)
        when (action) {
            is Action.QueryPiggyDataAction -> queryPiggyData()
            is Action.PiggyRechargeAction -> {
                piggyRecharge(level = action.level, amount = action.amount)
            }
            is Action.QueryPaymentSecurityAction -> queryPaymentSecurity()
        }
    }

    /**
     * Has no replay, so a collector only receives events emitted after it subscribes.
     */
    private val updateFlow = MutableSharedFlow<UpdateEvent>()
    val updateStateFlow: SharedFlow<UpdateEvent> = updateFlow.asSharedFlow()

    /**
     * This is the only request here that shows a loading indicator while it runs.
     */
    fun piggyRecharge(level: Int,amount: Double) {
        viewModelScope.launch {
            // catch comes after flowOn, so exceptions from the repository call become error
            // results instead of cancelling the coroutine.
            flow { emit(model.piggyRecharge(level,amount)) }
                .flowOn(Dispatchers.Default)
                .catch { emit(ApiResult.error(it)) }
                .showLoading()
                .collect {
                    // A success with null data counts as a failure and shows the message tip.
                    if (it.isSuccess()&&it.data!=null) {
                        it.data!!.apply {
                            // Writes the requested amount onto the returned order before the UI
                            // receives it.
                            this.amount = amount
                            updateFlow.sendEvent(UpdateEvent.UpdatePiggyRecharge(this))
                        }
                    } else {
                        events.sendEvent(ViewState.MessageTips(message = it.message, dialogModel = true))
                    }
                }
        }
    }

    fun queryPaymentSecurity() {
        viewModelScope.launch {
            flow { emit(model.queryPaymentSecurity()) }
                .flowOn(Dispatchers.Default)
                .catch { emit(ApiResult.error(it)) }
                .collect {
                    if (it.isSuccess()&&it.data!=null) updateFlow.sendEvent(UpdateEvent.UpdatePaymentSecurity(paymentSecurity = it.data!!))
                    else  events.sendEvent(ViewState.MessageTips(message = it.message, dialogModel = true))
                }
        }
    }

    fun queryPiggyData() {
        viewModelScope.launch {
            flow { emit(model.queryPiggyData()) }
                .flowOn(Dispatchers.Default)
                .catch { emit(ApiResult.error(it)) }
                .collect {
                    // Unlike the other requests, a success is forwarded even when its data is
                    // null.
                    if (it.isSuccess()) updateFlow.sendEvent(UpdateEvent.UpdatePiggyData(gullakData = it.data))
                    else {
                        // Switches the page to its error layout before showing the dialog message.
                        events.sendEvent(ViewState.LayoutStatus(StatusLayout.ERROR))
                        events.sendEvent(ViewState.MessageTips(message = it.message, dialogModel = true))
                    }
                }
        }
    }

    sealed class UpdateEvent {
        data class UpdatePiggyData(val gullakData: GullakInfo?) : UpdateEvent()
        data class UpdatePiggyRecharge(val rechargeOrder: RechargeOrder) : UpdateEvent()
        data class UpdatePaymentSecurity(val paymentSecurity: PaymentSecurity) : UpdateEvent()
    }

    sealed class Action : BaseAction() {
        object QueryPiggyDataAction : Action()
        object QueryPaymentSecurityAction : Action()
        data class PiggyRechargeAction(val level: Int, val amount: Double) : Action()

    }
}
