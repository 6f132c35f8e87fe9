/*
 * Turns a QueryGameList action into a background request for one page of 30 games. The result goes
 * out on updateChannel as an UpdateGameList event tagged with the caller's pageRecordId.
 * handleAction first hands every action to the superclass and then dispatches the query. The flow
 * runs the repository call on Dispatchers.IO, turns thrown errors into an error Resource, and
 * collects on viewModelScope. A failure also pushes a message tip onto events.
 */
package com.game.fortune.games

import androidx.lifecycle.viewModelScope
import com.game.common.mvi.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import unnamed.GameInfo
import unnamed.GameRepository
import unnamed.PageRecord
import unnamed.Resource

/**
 * 分类游戏列表
 */
class GameCategoryViewModel : GameViewModel<GameRepository>() {

    sealed class CategoryEvent : UpdateEvent() {
        /**
         * pageRecordId is returned unchanged so the receiver can tell which list the result is
         * for; pageRecord is null whenever success is false.
         */
        data class UpdateGameList(
            val pageRecordId: String,
            val pageRecord: PageRecord<GameInfo>?,
            val success: Boolean
        ) : CategoryEvent()
    }

    sealed class CategoryAction : GameAction() {
        data class QueryGameList(
            val pageRecordId: String,
            val tabId: String?,
            val companyId: String?,
            val categoryId: String?,
            val gameName: String?,
            val pageIndex: Int,
        ) : CategoryAction()
    }

    override fun handleAction(action: BaseAction) {
        // The superclass sees every action before the category branch, so shared GameAction
        // handling still runs for QueryGameList.
        super.handleAction(action)
        when (action) {
            is CategoryAction.QueryGameList -> queryGameList(
                action.pageRecordId,
                action.tabId,
                action.companyId,
                action.categoryId,
                action.gameName,
                action.pageIndex
            )
        }
    }

    /**
     * 查询游戏列表
     */
    fun queryGameList(
        pageRecordId: String,
        tabId: String?,
        companyId: String?,
        categoryId: String?,
        gameName: String?,
        pageIndex: Int
    ) {
        viewModelScope.launch {
            flow {
                // The page size is fixed at 30, and pageIndex is passed through as given.
                emit(model.queryGameList(tabId, companyId, categoryId, gameName, pageIndex, 30))
            }.flowOn(Dispatchers.IO)
                .catch { emit(Resource.error(it)) }
                .collect {
                    // A successful response whose data is null takes the failure branch.
                    if (it.isSuccess && it.data != null) {
                        sendEvent(
                            updateChannel,
                            CategoryEvent.UpdateGameList(pageRecordId, it.data, true)
                        )
                    } else {
                        sendEvent(
                            updateChannel,
                            CategoryEvent.UpdateGameList(pageRecordId, null, false)
                        )
                        // On failure, the empty list update is sent first and the message tip
                        // carrying the Resource message second.
                        sendEvent(events, BaseViewModel.ViewState.MessageTips(it.message, true))
                    }
                }
        }
    }
}
