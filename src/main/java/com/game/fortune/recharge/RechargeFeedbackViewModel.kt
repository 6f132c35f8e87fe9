/*
 * Submits recharge feedback (an optional order id plus an input stream) through the model and
 * reports the outcome. A SubmitFeedback action routed through onAction, or a direct submitFeedback
 * call, starts a coroutine in viewModelScope that runs the model call on the IO dispatcher and
 * turns any thrown exception into an error ApiResult. Results that succeed with data go out on
 * results; everything else becomes a message tip on the base events flow.
 */
package com.game.fortune.recharge

import androidx.lifecycle.viewModelScope
import com.game.common.mvi.BaseViewModel
import com.game.fortune.R
import java.io.InputStream
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch
import unnamed.ApiResult
import unnamed.RechargeFeedbackModel
import unnamed.RechargeFeedbackResult
import kotlinx.coroutines.Dispatchers

class RechargeFeedbackViewModel : BaseViewModel<RechargeFeedbackModel>() {

    sealed class Action : BaseViewModel.BaseAction() {
        data class SubmitFeedback(val orderId: String?, val inputStream: InputStream) : Action()
    }

    sealed class Result {
        data class UpdateSubmitResult(val data: RechargeFeedbackResult) : Result()
    }

    /**
     * Built with no replay, so a collector that subscribes after a result was sent never receives
     * it.
     */
    private val resultEvents = MutableSharedFlow<Result>()
    val results = resultEvents.asSharedFlow()

    override fun onAction(action: BaseViewModel.BaseAction) {
        // The base class handles the action first; only SubmitFeedback is then dispatched here.
        super.onAction(action)

        when (action) {
            is Action.SubmitFeedback -> {
                submitFeedback(action.orderId, action.inputStream)
            }
        }
    }

    fun submitFeedback(orderId: String?, inputStream: InputStream) {
        viewModelScope.launch {
            // flowOn affects only this upstream block, so the model call runs on IO while catch
            // and collect stay on viewModelScope's dispatcher.
            flow { emit(model.submitFeedback(orderId, inputStream)) }
                .flowOn(Dispatchers.IO)
                .catch { e ->
                    emit(ApiResult.error<RechargeFeedbackResult>(e))
                }
                .showLoading()
                .collect(object : FlowCollector<ApiResult<RechargeFeedbackResult>> {
                    override suspend fun emit(value: ApiResult<RechargeFeedbackResult>) {
                        // A success whose data is null also falls through to the message branch.
                        if (value.isSuccess && value.data != null) {
                            sendEvent(resultEvents, Result.UpdateSubmitResult(value.data!!))
                        } else {
                            // Map the server's result code to a message shown to the user.
                            sendEvent(
                                events,
                                BaseViewModel.ViewState.MessageTips(
                                    message = when (value.code) {
                                        // Codes 3022 and 3023 each select their own string; any
                                        // other code, including a null one, gets the generic
                                        // failure text.
                                        3022 -> context.getString(R.string.recharge_feedback_submit_success)
                                        3023 -> context.getString(R.string.recharge_feedback_submit_used)
                                        else -> context.getString(R.string.recharge_feedback_submit_failed)
                                    },
                                    true
                                )
                            )
                        }
                    }

                })
        }
    }
}
