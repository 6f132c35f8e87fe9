/*
 * Turns wallet actions into background model calls and reports each outcome on one of two streams:
 * results go to the state shared flow, and failures go to the inherited events stream as message
 * tips. Each call runs in a coroutine in viewModelScope, with the model call on the IO dispatcher.
 * A thrown error is turned into an error Resource, so every outcome reaches the same collect
 * block. Only submission passes through showLoading before it is collected.
 */
package com.game.fortune.wallet

import androidx.lifecycle.viewModelScope
import com.game.common.mvi.BaseViewModel
import com.game.fortune.verify.VerifyViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch
import unnamed.PaymentSecurity
import unnamed.Resource
import unnamed.VirtualWallet
import unnamed.VirtualWalletModel

class VirtualWalletViewModel : BaseViewModel<VirtualWalletModel>() {

    /**
     * No replay is configured, so a collector that subscribes late does not receive states sent
     * earlier.
     */
    private val stateEvents = MutableSharedFlow<VirtualWalletState>()
    val state = stateEvents.asSharedFlow()

    override fun handleAction(action: BaseAction) {
        // The base class sees every action first; actions that are not VirtualWalletAction cases
        // match no branch here.
        super.handleAction(action)
        when(action) {
            is VirtualWalletAction.QueryPaymentSecurity -> queryPaymentSecurity()
            is VirtualWalletAction.SubmitVirtualWallet -> submitVirtualWallet(
                action.walletType, action.account, action.holder, action.email)
        }
    }

    fun queryPaymentSecurity() {
        viewModelScope.launch {
            flow {
                emit(model.queryPaymentSecurity())
            }.flowOn(Dispatchers.IO)
                .catch {
                    emit(Resource.error(it))
                }
                .collect {
                    // A success that carries null data is shown as a message tip, just like a
                    // failure.
                    if (it.isSuccess() && null != it.data) {
                        stateEvents.sendEvent(VirtualWalletState.UpdatePaymentSecurity(it.data!!))
                    } else {
                        events.sendEvent(ViewState.MessageTips(it.message, true))
                    }
                }
        }
    }

    fun submitVirtualWallet(walletType: String?, account: String?, holder: String?, email: String?) {
        viewModelScope.launch {
            flow {
                emit(model.submitVirtualWallet(walletType, account, holder, email))
            }.flowOn(Dispatchers.IO).catch {
                emit(Resource.error(it))
            }.showLoading()
                .collect {
                // Only success is checked here, so SubmitSuccess can carry a null wallet, which is
                // why its field is nullable.
                if (it.isSuccess()) {
                    stateEvents.sendEvent(VirtualWalletState.SubmitSuccess(it.data))
                } else {
                    events.sendEvent(ViewState.MessageTips(it.message, true))
                }
            }
        }
    }

    sealed class VirtualWalletAction : VerifyViewModel.VerifyAction() {
        object QueryPaymentSecurity : VirtualWalletAction()
        data class SubmitVirtualWallet(val walletType: String?,
                                       val account: String?,
                                       val holder: String?,
                                       val email: String?) : VirtualWalletAction()
    }

    sealed class VirtualWalletState {
        data class SubmitSuccess(val virtualWallet: VirtualWallet?) : VirtualWalletState()
        data class UpdatePaymentSecurity(val paymentSecurity: PaymentSecurity) : VirtualWalletState()
    }
}
