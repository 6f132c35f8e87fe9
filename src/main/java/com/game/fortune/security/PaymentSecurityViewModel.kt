/*
 * Turns a submit action carrying a real name, mobile number and email into a repository call, and
 * reports the outcome on one of two streams. handleAction passes the action to
 * submitPaymentSecurity. That method launches a coroutine in viewModelScope and shows loading
 * around the request. A successful non-null result goes to stateFlow; any other result becomes a
 * message tip on the inherited events stream.
 */
package com.game.fortune.security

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
import unnamed.ApiResult
import unnamed.PaymentSecurity
import unnamed.PaymentSecurityRepository

class PaymentSecurityViewModel : BaseViewModel<PaymentSecurityRepository>() {
    /**
     * With default arguments this shared flow has no replay, so a state reaches only collectors
     * subscribed at that moment.
     */
    private val stateChannel: MutableSharedFlow<UiState> = MutableSharedFlow()
    val stateFlow: SharedFlow<UiState> = stateChannel.asSharedFlow()

    override fun handleAction(action: BaseAction) {
        // An action other than SubmitPaymentSecurity matches no branch below, so only the base
        // handler acts on it.
        super.handleAction(action)
        when (action) {
            is Action.SubmitPaymentSecurity -> {
                submitPaymentSecurity(
                    action.realName, action.mobileNo, action.email
                )
            }
        }
    }

    fun submitPaymentSecurity(
        realName: String?,
        mobileNo: String?,
        email: String?
    ) {
        viewModelScope.launch {
            // The request runs on the IO dispatcher; a thrown error becomes a failed result.
            flow<ApiResult<PaymentSecurity>> {
                emit(
                    model.submitPaymentSecurity(
                        realName = realName,
                        mobileNo = mobileNo,
                        email = email
                    )
                )
            }.flowOn(Dispatchers.IO)
                .catch { emit(ApiResult.error(it)) }
                .showLoading()
                .collect { result ->
                    if (result.isSuccess && result.data != null) {
                        sendEvent(stateChannel, UiState.UpdatePaymentSecurity(result.data!!))
                    } else {
                        // Reached on failure, and also on a success whose data is null.
                        sendEvent(events, ViewState.MessageTips(result.message, true))
                    }
                }
        }
    }

    sealed class UiState {
        data class UpdatePaymentSecurity(val paymentSecurity: PaymentSecurity) : UiState()
    }

    sealed class Action : BaseAction() {
        data class SubmitPaymentSecurity(
            val realName: String?,
            val mobileNo: String?,
            val email: String?
        ) : Action()
    }
}
