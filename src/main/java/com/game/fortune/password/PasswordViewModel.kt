/*
 * Drives the payment-password screen: UI actions either fetch the current payment security
 * settings or submit a password reset or verification through the model. Both paths run the model
 * call in a flow on the IO dispatcher, turn any thrown exception into an error ApiResult, and pass
 * the result to a dedicated collector. The collectors send successes to stateEvents as
 * PasswordEffect values and failures to events as message tips.
 */
package com.game.fortune.password

import androidx.lifecycle.viewModelScope
import com.game.common.mvi.BaseViewModel
import com.game.fortune.verify.VerifyViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch
import unnamed.ApiResult
import unnamed.PasswordModel
import unnamed.PaymentSecurity

class PasswordViewModel : VerifyViewModel<PasswordModel>() {

    sealed class PasswordAction : VerifyAction() {

        object QueryPaymentSecurityAction : PasswordAction()

        data class SubmitPasswordAction(
            val passwordAction: Int,
            val mobile: String?,
            val password: String?,
            val smsCode: String?
        ) : PasswordAction()
    }

    sealed class PasswordEffect : VerifyState() {

        object PasswordSuccessEffect : PasswordEffect()

        data class UpdatePaymentSecurity(
            val paymentSecurity: PaymentSecurity
        ) : PasswordEffect()
    }

    override fun dispatch(action: BaseAction) {
        // Every action goes to the superclass first; the when below only adds handling for the two
        // PasswordAction cases and ignores the rest.
        super.dispatch(action)
        when (action) {
            is PasswordAction.QueryPaymentSecurityAction -> {
                queryPaymentSecurity()
            }
            is PasswordAction.SubmitPasswordAction -> {
                submitPassword {
                    // The fully qualified name points to a PasswordAction outside this class,
                    // because the nested sealed PasswordAction shadows it; any value other than
                    // PASSWORD_RESET goes to verifyPassword.
                    if (action.passwordAction == com.game.fortune.password.PasswordAction.PASSWORD_RESET) {
                        model.resetPassword(action.mobile, action.password, action.smsCode)
                    } else {
                        model.verifyPassword(action.mobile, action.password, action.smsCode)
                    }
                }
            }
        }
    }

    fun queryPaymentSecurity() {
        // Unlike submitPassword, this fetch is not wrapped in showLoading.
        viewModelScope.launch {
            // flowOn moves only the upstream emit to IO; catch sits after it, so an exception from
            // the fetch reaches the collector as ApiResult.error instead of cancelling the
            // coroutine.
            flow {
                emit(model.fetchPaymentSecurity())
            }.flowOn(Dispatchers.IO)
                .catch { e ->
                    emit(ApiResult.error(e))
                }.collect(PaymentSecurityCollector(this@PasswordViewModel))
        }
    }

    /**
     * The caller passes the model call as a suspend lambda, so reset and verify share the same
     * threading, error and loading handling.
     */
    fun submitPassword(api: suspend () -> ApiResult<Any>) {
        viewModelScope.launch {
            flow {
                emit(api())
            }.flowOn(Dispatchers.IO).catch { e ->
                emit(ApiResult.error(e))
            }.showLoading().collect(SubmitPasswordCollector(this@PasswordViewModel))
        }
    }

    /** Publishes the fetched payment security, or shows the error message as a tip. */
    class PaymentSecurityCollector(private val viewModel: PasswordViewModel) :
        FlowCollector<ApiResult<PaymentSecurity>> {

        override suspend fun emit(value: ApiResult<PaymentSecurity>) {
            handleResponse(value)
        }

        private suspend fun handleResponse(result: ApiResult<PaymentSecurity>) {
            when {
                // A success that carries null data is treated as a failure and shows
                // result.message.
                result.isSuccess && result.data != null -> {
                    viewModel.sendEvent(
                        viewModel.stateEvents,
                        PasswordEffect.UpdatePaymentSecurity(result.data!!)
                    )
                }
                else -> {
                    viewModel.sendEvent(
                        viewModel.events,
                        BaseViewModel.ViewState.MessageTips(result.message, true)
                    )
                }
            }
        }
    }

    /** Signals a successful password submission, or shows the error message as a tip. */
    class SubmitPasswordCollector(private val viewModel: PasswordViewModel) : FlowCollector<ApiResult<out Any>> {

        override suspend fun emit(value: ApiResult<out Any>) {
            handleResponse(value)
        }

        private suspend fun handleResponse(result: ApiResult<out Any>) {
            when {
                // Only isSuccess is checked and the data is ignored, so a success with null data
                // still sends PasswordSuccessEffect.
                result.isSuccess -> {
                    viewModel.sendEvent(
                        viewModel.stateEvents,
                        PasswordEffect.PasswordSuccessEffect
                    )
                }
                else -> {
                    viewModel.sendEvent(
                        viewModel.events,
                        BaseViewModel.ViewState.MessageTips(result.message, true)
                    )
                }
            }
        }
    }
}
