/*
 * Runs VIP queries and bonus claims for a screen and reports their outcomes as events. Each
 * request calls the repository `model` on the IO dispatcher and turns any thrown error into an
 * error `ApiResult`, so its collector gets one result. Successes are published on `uiState`, while
 * failures go as messages on the base `events` flow. The `loadingLevels` set is the only shared
 * state, and it keeps one query per level running.
 */
package com.game.fortune.main.vip

import androidx.lifecycle.viewModelScope
import com.game.common.mvi.BaseViewModel
import com.game.common.statuslayout.StatusLayout
import unnamed.ApiResult
import unnamed.UserVipInfo
import unnamed.VipRepository
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch

class VipViewModel : BaseViewModel<VipRepository>() {

    // The levels whose query is running, so that repeated requests for one of them are ignored
    private val loadingLevels = mutableSetOf<Int>()

    /**
     * This flow has no replay, so events emitted while nothing collects it are not kept for later
     * collectors.
     */
    private val updateEvents: MutableSharedFlow<UpdateState> = MutableSharedFlow<UpdateState>()

    val uiState: SharedFlow<UpdateState> = updateEvents.asSharedFlow()

    /**
     * The base handling runs first. Actions that are not `Action` subclasses match no branch here.
     */
    override fun handleAction(action: BaseAction) {
        super.handleAction(action)
        when (action) {
            is Action.QueryVipInfo -> queryVipInfo()
            is Action.QueryLevelVipInfo -> queryLevelVipInfo(action.level)
            is Action.ReceiveVipBonus -> receiveVipBonus(action.type, action.amount)
        }
    }

    /* ---------- 网络请求 ---------- */

    fun queryLevelVipInfo(level: Int) {
        // `add` returns false when the level is already present, so a second call for level 3
        // returns here while the first is still running.
        if (!loadingLevels.add(level)) return
        viewModelScope.launch {
            // `catch` sits after `flowOn`, so it also catches exceptions thrown by
            // `getLevelVipInfo` on the IO thread.
            flow { emit(model.getLevelVipInfo(level)) }.flowOn(Dispatchers.IO).catch {
                emit(ApiResult.error(it))
            }.collect {
                // Cleared before the result is checked, so a failed query also lets the level be
                // queried again.
                loadingLevels.remove(level)
                if (it.isSuccess()) {
                    sendEvent(updateEvents, UpdateState.UpdateLevelVipInfo(it.data))
                } else {
                    // Failure still sends an update, with a null payload, along with the message.
                    sendEvent(updateEvents, UpdateState.UpdateLevelVipInfo(null))
                    sendEvent(events, ViewState.MessageTips(it.message, true))
                }
            }
        }
    }

    fun queryVipInfo() {
        viewModelScope.launch {
            flow { emit(model.getVipInfo()) }.flowOn(Dispatchers.IO).catch {
                emit(ApiResult.error(it))
            }.collect {
                if (it.isSuccess()) {
                    sendEvent(updateEvents, UpdateState.UpdateVipInfo(it.data))
                } else {
                    // Unlike the level query, a failure here sends no `UpdateVipInfo`. It switches
                    // the layout to its error status instead.
                    sendEvent(events, ViewState.LayoutStatus(StatusLayout.ERROR))
                    sendEvent(events, ViewState.MessageTips(it.message, true))
                }
            }
        }
    }

    fun receiveVipBonus(type: Int, amount: Double) {
        viewModelScope.launch {
            flow { emit(model.receiveVipBonus(type, amount)) }.flowOn(Dispatchers.IO)
                .catch {
                emit(ApiResult.error(it))
            }
                .showLoading()
                .collect {
                    if (it.isSuccess()) {
                        // The event carries the requested `type` and `amount`, not data from the
                        // response.
                        sendEvent(updateEvents, UpdateState.UpdateReceiveBonus(type, amount))
                    } else {
                        sendEvent(events, ViewState.MessageTips(it.message, true))
                    }
                }
        }
    }

    /* ---------- Action ---------- */

    sealed class Action : BaseAction() {
        object QueryVipInfo : Action()
        data class QueryLevelVipInfo(val level: Int) : Action()
        data class ReceiveVipBonus(val type: Int, val amount: Double) : Action()
    }

    /* ---------- State ---------- */

    sealed class UpdateState {
        data class UpdateVipInfo(val userVipInfo: UserVipInfo?) : UpdateState()
        data class UpdateLevelVipInfo(val userVipInfo: UserVipInfo?) : UpdateState()
        data class UpdateReceiveBonus(val type: Int, val amount: Double) : UpdateState()
    }
}
