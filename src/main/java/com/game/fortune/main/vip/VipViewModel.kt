package com.game.fortune.main.vip

import androidx.lifecycle.viewModelScope
import com.game.common.mvi.BaseViewModel
import unnamed.ApiResult
import unnamed.UserVipInfo
import unnamed.VipRepository
import unnamed.ct
import unnamed.fl0
import unnamed.n34
import unnamed.o34
import unnamed.t21
import unnamed.xo2

class VipViewModel : BaseViewModel<VipRepository>() {

    // Set while a level query is running, so that repeated requests are ignored
    private var loading = false

    private val events3: xo2<UpdateState> = o34.b<UpdateState>()

    val uiState: n34<UpdateState> = t21.l(events3)

    override fun handleAction(action: BaseAction) {
        // The base handler runs first, then this class's own actions are dispatched.
        super.handleAction(action)
        when (action) {
            is Action.QueryVipInfo -> queryVipInfo()
            is Action.QueryLevelVipInfo -> queryLevelVipInfo(action.level)
            is Action.ReceiveVipBonus -> receiveVipBonus(action.type, action.amount)
        }
    }

    /* ---------- 网络请求 ---------- */

    fun queryLevelVipInfo(level: Int) {
        if (loading) return
        loading = true
        ct.e(viewModelScope) {
            t21.u(t21.N0(t21.I0 { emit(model.getLevelVipInfo(level)) }, fl0.c())) {
                // Errors thrown upstream become a failure result, so they reach the else branch
                // below.
                emit(ApiResult.failure(it))
            }.a {
                // Cleared before the result is checked, so a failed query also lets the next level
                // query run.
                loading = false
                if (it.isSuccess()) {
                    emitEvent(events3, UpdateState.UpdateLevelVipInfo(it.getData()))
                } else {
                    // A failure still emits a level update, with no data, followed by the message.
                    emitEvent(events3, UpdateState.UpdateLevelVipInfo(null))
                    emitEvent(effectFlow, ViewState.MessageTips(it.getMessage(), true))
                }
            }
        }
    }

    /**
     * Unlike the level query, this has no guard, so every call starts a new request.
     */
    fun queryVipInfo() {
        ct.e(viewModelScope) {
            t21.u(t21.N0(t21.I0 { emit(model.getVipInfo()) }, fl0.c())) {
                emit(ApiResult.failure(it))
            }.a {
                if (it.isSuccess()) {
                    emitEvent(events3, UpdateState.UpdateVipInfo(it.getData()))
                } else {
                    // On failure, a layout status is emitted before the message tip.
                    emitEvent(effectFlow, ViewState.LayoutStatus(4098))
                    emitEvent(effectFlow, ViewState.MessageTips(it.getMessage(), true))
                }
            }
        }
    }

    fun receiveVipBonus(type: Int, amount: Double) {
        ct.e(viewModelScope) {
            t21.u(
                t21.N0(t21.I0 { emit(model.receiveVipBonus(type, amount)) }, fl0.c())
            ) {
                emit(ApiResult.failure(it))
            }
                .showLoading()
                .a {
                    if (it.isSuccess()) {
                        // Echoes the requested type and amount; no data from the response is used.
                        emitEvent(events3, UpdateState.UpdateReceiveBonus(type, amount))
                    } else {
                        emitEvent(effectFlow, ViewState.MessageTips(it.getMessage(), true))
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
