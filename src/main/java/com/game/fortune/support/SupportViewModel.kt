/*
 * Loads customer-support questions for a given query type and passes them to observers as states.
 * A QuerySupport action starts a coroutine that calls the repository on the IO dispatcher, turns
 * any thrown error into an error result, and sends UpdateSupport with the list on success or null
 * otherwise.
 */
package com.game.fortune.support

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
import unnamed.CustomerQuestion
import unnamed.SupportRepository

class SupportViewModel : BaseViewModel<SupportRepository>() {
    /**
     * Created with no replay, so a collector that subscribes later does not get earlier states.
     */
    private val mutableState = MutableSharedFlow<SupportState>()
    val state: SharedFlow<SupportState> = mutableState.asSharedFlow()
    override fun handleAction(action: BaseAction) {
        super.handleAction(action)
        when(action) {
            is SupportAction.QuerySupport -> {
                queryCustomerQuestions(action.type)
            }
            else -> {

            }
        }
    }

    fun queryCustomerQuestions(queryType: Int) {
        viewModelScope.launch {
            flow<ApiResult<List<CustomerQuestion>?>> {
                emit(model.queryQuestions(queryType))
            }.flowOn(Dispatchers.IO).catch {
                emit(ApiResult.error(it))
            }.collect {
                // A failure and a successful null payload both yield UpdateSupport(null), which
                // observers cannot tell apart.
                if (it.isSuccess) {
                    sendEvent(mutableState, SupportState.UpdateSupport(it.data))
                } else {
                    sendEvent(mutableState, SupportState.UpdateSupport(null))
                }
            }
        }
    }

    sealed class SupportState {
        data class UpdateSupport(
            val questions: List<CustomerQuestion>?
        ) : SupportState()
    }

    sealed class SupportAction : BaseAction() {

        data class QuerySupport(
            val type: Int
        ) : SupportAction()
    }
}
