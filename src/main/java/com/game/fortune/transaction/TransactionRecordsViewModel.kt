/*
 * Turns a QueryTransactionRecords action into one paged request for transaction records and
 * reports the outcome on two shared streams. handleAction first lets the base class see the
 * action, then calls queryTransactionRecords, which runs the model call on the IO dispatcher
 * inside a flow and collects the result in viewModelScope. A thrown error is turned into an error
 * Resource, so success and failure both end in the same collect branch. Success posts the page on
 * recordEventFlow; failure posts a null page there and also a message tip on the base events
 * stream.
 */
package com.game.fortune.transaction

import androidx.lifecycle.viewModelScope
import com.game.common.mvi.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch
import unnamed.PageRecord
import unnamed.Resource
import unnamed.TransactionApi
import unnamed.TransactionRecord

class TransactionRecordsViewModel : BaseViewModel<TransactionApi>() {
    /**
     * With default settings this MutableSharedFlow has no replay, so an event sent while nobody
     * collects recordEventFlow is not delivered later.
     */
    private val recordEvents = MutableSharedFlow<RecordsEvent>()
    val recordEventFlow = recordEvents.asSharedFlow()

    /**
     * super runs before the type check, so base actions keep their handling and a
     * QueryTransactionRecords action also reaches the base class first.
     */
    override fun handleAction(action: BaseViewModel.BaseAction) {
        super.handleAction(action)
        if (action is Action.QueryTransactionRecords) {
            queryTransactionRecords(
                action.playerType,
                action.bizType,
                action.cashTime,
                action.pageIndex
            )
        }
    }

    fun queryTransactionRecords(playerType: Int, bizType: Int, cashTime: Int, pageIndex: Int) {
        viewModelScope.launch {
            // catch only intercepts failures from upstream, here the model call, not exceptions
            // thrown inside the collect block below.
            flow {
                // Page size is fixed at 20 and pageIndex is passed through unchanged, so paging is
                // driven entirely by the caller's index.
                emit(
                    model.queryRecords(
                        playerType,
                        bizType,
                        cashTime,
                        pageIndex,
                        20 // page size
                    )
                )
            }.flowOn(Dispatchers.IO)
                .catch { cause -> emit(Resource.error(cause)) }
                .collect { result: Resource<PageRecord<TransactionRecord>> ->
                    if (result.isSuccess()) {
                        sendEvent(
                            recordEvents,
                            RecordsEvent.UpdateTransactionRecords(result.data())
                        )
                    } else {
                        // A null page is still sent on failure, so collectors of recordEventFlow
                        // get exactly one update per query on either outcome.
                        sendEvent(
                            recordEvents,
                            RecordsEvent.UpdateTransactionRecords(null)
                        )
                        // The error text goes to the base events stream rather than recordEvents,
                        // so it is shown through the shared ViewState handling.
                        sendEvent(
                            events,
                            BaseViewModel.ViewState.MessageTips(result.message(), true)
                        )
                    }
                }
        }
    }

    sealed class RecordsEvent {
        data class UpdateTransactionRecords(val pageRecord: PageRecord<TransactionRecord>?) : RecordsEvent()
    }

    sealed class Action : BaseViewModel.BaseAction() {
        data class QueryTransactionRecords(
            val playerType: Int,
            val bizType: Int,
            val cashTime: Int,
            val pageIndex: Int
        ) : Action()
    }
}
