/*
 * Turns screen actions into repository calls and reports their outcomes on two streams.
 * handleAction sends each of the three action types to a method that launches a coroutine in
 * viewModelScope. That coroutine runs the repository call on the IO dispatcher, turns any thrown
 * exception into an error ApiResult, and collects the result. Successes are sent on updateFlow as
 * a SurpriseUpdate, and failures go to the inherited events stream. The three requests are
 * independent and need no call order.
 */
package com.game.fortune.surprise

import androidx.lifecycle.viewModelScope
import com.game.common.mvi.BaseViewModel
import com.game.common.statuslayout.StatusLayout
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch
import unnamed.ApiResult
import unnamed.PaymentSecurity
import unnamed.RechargeOrder
import unnamed.SurpriseItem
import unnamed.SurpriseRepository

class SurpriseViewModel: BaseViewModel<SurpriseRepository>() {
    sealed class SurpriseAction: BaseAction() {
        object QueryPaymentSecurityAction: SurpriseAction()
        object QuerySurprisePackagesAction: SurpriseAction()
        data class RechargeAction(val amount: Double):SurpriseAction()
    }

    sealed class SurpriseUpdate {
        data class UpdatePaymentSecurity(val paymentSecurity: PaymentSecurity): SurpriseUpdate()
        data class UpdateSurprisePackages(val surprisePackages: List<SurpriseItem>?): SurpriseUpdate()
        data class UpdateRechargeAction(val rechargeOrder: RechargeOrder): SurpriseUpdate()
    }

    /**
     * Has no replay or buffer, so an update emitted while nothing collects updateFlow is lost
     * rather than delivered later.
     */
    private val updates = MutableSharedFlow<SurpriseUpdate>()
    val updateFlow = updates.asSharedFlow()

    override fun handleAction(action: BaseAction) {
        // The super call runs first. Actions outside these three types reach the empty else
        // branch, so only that call acts on them.
        super.handleAction(action)
        when(action) {
            is SurpriseAction.RechargeAction -> {
                rechargeSurprisePackages(action.amount)
            }
            is SurpriseAction.QueryPaymentSecurityAction -> {
                queryPaymentSecurity()
            }
            is SurpriseAction.QuerySurprisePackagesAction -> {
                querySurprisePackages()
            }
            else -> {}
        }
    }

    fun queryPaymentSecurity() {
        viewModelScope.launch {
            flow {
                // flowOn changes only the upstream, so this repository call runs on IO while
                // collection stays in viewModelScope's context.
                emit(model.paymentSecurity())
            }.flowOn(Dispatchers.IO)
                .catch {
                    // This catch comes after flowOn, so it handles exceptions from the repository
                    // call and re-emits them as an error result. The collector therefore has a
                    // single path to handle, but exceptions thrown inside the collector are not
                    // caught here.
                    emit(ApiResult.error(it))
                }.collect(object : FlowCollector<ApiResult<PaymentSecurity>> {
                    override suspend fun emit(value: ApiResult<PaymentSecurity>) {
                        handleResult(value)
                    }

                    suspend fun handleResult(result: ApiResult<PaymentSecurity>) {
                        // A success with null data counts as a failure here and shows
                        // result.message as a tip.
                        if (result.isSuccess() && result.data != null) {
                            sendEvent(updates, SurpriseUpdate.UpdatePaymentSecurity(result.data!!))
                        } else {
                            sendEvent(events, ViewState.MessageTips(result.message, true))
                        }
                    }
                })
        }
    }

    fun querySurprisePackages() {
        viewModelScope.launch {
            flow {
                emit(model.surprisePackages())
            }.flowOn(Dispatchers.IO)
                .catch {
                    emit(ApiResult.error(it))
                }.collect(object : FlowCollector<ApiResult<List<SurpriseItem>?>> {
                    override suspend fun emit(value: ApiResult<List<SurpriseItem>?>) {
                        handleResult(value)
                    }

                    suspend fun handleResult(result: ApiResult<List<SurpriseItem>?>) {
                        // Unlike the other two handlers, this one lets success through with null
                        // data. UpdateSurprisePackages can then carry null, and consumers must
                        // handle it.
                        if(result.isSuccess()) {
                            sendEvent(updates, SurpriseUpdate.UpdateSurprisePackages(result.data))
                        } else {
                            // On failure, the error layout status is sent before the message tip,
                            // in that order.
                            sendEvent(events, ViewState.LayoutStatus(StatusLayout.ERROR))
                            sendEvent(events, ViewState.MessageTips(result.message, true))
                        }
                    }
                })
        }

    }

    /**
     * Only this chain passes through showLoading before collection, so both real and
     * exception-converted results go through it.
     */
    fun rechargeSurprisePackages(amount: Double) {
        viewModelScope.launch {
            flow {
                // The amount is passed on unchecked, so zero or negative values reach the
                // repository as given.
                emit(model.recharge(amount))
            }.flowOn(Dispatchers.IO)
                .catch {
                    emit(ApiResult.error(it))
                }.showLoading().collect(object : FlowCollector<ApiResult<RechargeOrder>> {
                override suspend fun emit(value: ApiResult<RechargeOrder>) {
                    handleResult(value)
                }

                suspend fun handleResult(result: ApiResult<RechargeOrder>) {
                    // As with the security query, a successful result without data is reported
                    // through the message tip.
                    if (result.isSuccess() && result.data != null) {
                        sendEvent(updates, SurpriseUpdate.UpdateRechargeAction(result.data!!))
                    } else {
                        sendEvent(events, ViewState.MessageTips(result.message, true))
                    }
                }
            })
        }
    }
}
