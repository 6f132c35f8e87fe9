/*
 * Loads one page of cash records off the main thread and publishes the outcome as a State event. A
 * QueryCashRecords action given to handleAction, or a direct call to queryCashRecords, launches a
 * flow in viewModelScope that calls model.fetchRecordPage on the IO dispatcher. Errors are turned
 * into Resource.error and reach the same collector as results. On success the collector publishes
 * UpdateCashRecords with the page; on failure it publishes UpdateCashRecords(null) and then a
 * message tip on events.
 */
package com.game.fortune.records

import androidx.lifecycle.viewModelScope
import com.game.common.mvi.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch
import unnamed.CashRecord
import unnamed.PageRecord
import unnamed.Resource
import unnamed.TransactionRecordApi

/**
 * 现金记录ViewModel
 */
class CashRecordsViewModel : BaseViewModel<TransactionRecordApi>() {

    sealed class State {
        data class UpdateCashRecords(val pageRecord: PageRecord<CashRecord>?) : State()
    }

    sealed class Action : BaseViewModel.BaseAction() {
        data class QueryCashRecords(
            @CashType val cashType: Int,
            @CashTime val cashTime: Int,
            val cashStatus: Int,
            val pageIndex: Int
        ) : Action()
    }

    /**
     * Created with default settings it keeps no replay, so a state reaches only collectors already
     * subscribed.
     */
    private val stateChannel = MutableSharedFlow<State>()
    val stateFlow = stateChannel.asSharedFlow()

    override fun handleAction(action: BaseViewModel.BaseAction) {
        super.handleAction(action)
        // Runs after the base handling; other action types are left to the base class.
        if (action is Action.QueryCashRecords) {
            queryCashRecords(
                action.cashType,
                action.cashTime,
                action.cashStatus,
                action.pageIndex
            )
        }
    }

    fun queryCashRecords(
        @CashType cashType: Int,
        @CashTime cashTime: Int,
        status: Int,
        pageIndex: Int
    ) {
        viewModelScope.launch {
            flow {
                // Page size is fixed at 20 records per request.
                emit(
                    model.fetchRecordPage(
                        cashType,
                        cashTime,
                        status,
                        pageIndex,
                        20
                    )
                )
            }.flowOn(Dispatchers.IO)
                .catch {
                    // Placed after flowOn, so it also catches failures thrown by the IO fetch and
                    // turns them into an error result.
                    emit(Resource.error(it))
                }.collect(CashRecordsCollector())
        }
    }

    private inner class CashRecordsCollector : FlowCollector<Resource<PageRecord<CashRecord>>> {
        override suspend fun emit(result: Resource<PageRecord<CashRecord>>) {
            collectRecords(result)
        }

        private suspend fun collectRecords(result: Resource<PageRecord<CashRecord>>) {
            if (result.isSuccess) {
                stateChannel.sendEvent(State.UpdateCashRecords(result.data))
            } else {
                // Null data lets state collectors tell a failed query from a loaded page.
                stateChannel.sendEvent(State.UpdateCashRecords(null))
                events.sendEvent(BaseViewModel.ViewState.MessageTips(result.message, true))
            }
        }
    }
}
