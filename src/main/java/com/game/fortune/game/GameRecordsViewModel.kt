/*
 * Runs a paged game-record query and reports the outcome as events. handleAction sends a
 * QueryGameRecords action to queryGameRecords, which calls the repository off the main thread
 * inside viewModelScope. RecordsCollector then turns the result into an update on updateFlow, and
 * on failure also into a message tip on the base events flow.
 */
package com.game.fortune.game

import androidx.lifecycle.viewModelScope
import com.game.common.mvi.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch
import unnamed.GameRecord
import unnamed.GameRecordsRepository
import unnamed.PageRecord
import unnamed.Resource

class GameRecordsViewModel : BaseViewModel<GameRecordsRepository>() {

    /**
     * The flow is private and exposed read-only as updateFlow, so only this class and its nested
     * collector emit into it.
     */
    private val updates = MutableSharedFlow<Update>()
    val updateFlow: SharedFlow<Update> = updates.asSharedFlow()
    sealed class Update {
        // A null pageRecord marks a failed query.
        data class UpdateGameRecords(val pageRecord: PageRecord<GameRecord>?) : Update()
    }

    sealed class Action : BaseViewModel.BaseAction() {
        data class QueryGameRecords(
            val playerType: Int,
            val cashTime: Int,
            val status: Int,
            val pageIndex: Int,
            val pageSize: Int
        ) : Action()
    }

    override fun handleAction(action: BaseViewModel.BaseAction) {
        // Base actions go to the superclass first; only QueryGameRecords is handled here, and any
        // other action matches no branch.
        super.handleAction(action)
        when (action) {
            is Action.QueryGameRecords -> {
                queryGameRecords(action.playerType, action.cashTime, action.status, action.pageIndex, action.pageSize)
            }
        }
    }

    fun queryGameRecords(
        playerType: Int,
        cashTime: Int,
        status: Int,
        pageIndex: Int,
        pageSize: Int
    ) {
        viewModelScope.launch {
            // The query runs on Dispatchers.IO, and catch sits below
            // flowOn, so a failure thrown by the repository reaches the collector as an error
            // Resource.
            flow { emit(model.queryGameRecords(playerType, cashTime, status, pageIndex, pageSize)) }
                .flowOn(Dispatchers.IO)
                .catch { emit(Resource.error(it)) }
                .collect(RecordsCollector(this@GameRecordsViewModel))
        }
    }

    /**
     * Being nested, the collector can reach the private updates flow through the model it holds.
     */
    class RecordsCollector(private val model: GameRecordsViewModel) :
        FlowCollector<Resource<PageRecord<GameRecord>>> {
        override suspend fun emit(value: Resource<PageRecord<GameRecord>>) {
            with(model) {
                when (value.isSuccess) {
                    // On success the page data is forwarded as it is, and it may itself be null.
                    true -> updates.sendEvent(Update.UpdateGameRecords(value.data))
                    else -> {
                        // Failure still sends an update, with a null page, so observers of
                        // updateFlow get an update after every query, followed by a tip carrying
                        // the Resource message.
                        updates.sendEvent( Update.UpdateGameRecords(null))
                        events.sendEvent(BaseViewModel.ViewState.MessageTips(value.message, true))
                    }
                }
            }
        }

    }
}
