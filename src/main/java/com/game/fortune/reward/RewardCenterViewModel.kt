/*
 * Drives the reward center screen: onAction turns each RewardAction into its own coroutine, which
 * calls the repository on the IO dispatcher. Each result is handled when collected, including a
 * thrown error converted to ApiResult.error. Successes go out on the reward-specific state flow.
 * Failures go to the shared events as an error layout plus a message tip. Requests run
 * independently, so overlapping calls may finish in any order.
 */
package com.game.fortune.reward

import androidx.lifecycle.viewModelScope
import com.game.common.mvi.BaseViewModel
import com.game.common.statuslayout.StatusLayout
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import unnamed.ApiResult
import unnamed.RewardRepository
import unnamed.RewardResponse
import unnamed.RewardTask

/**
 * 奖励中心
 */
class RewardCenterViewModel : BaseViewModel<RewardRepository>() {
    /**
     * A default MutableSharedFlow has no replay, so a screen must already be collecting when a
     * result arrives or that result is lost.
     */
    private val _stateEvents = MutableSharedFlow<RewardState>()
    val state = _stateEvents.asSharedFlow()

    override fun onAction(action: BaseAction) {
        // Base handling runs first; actions that are not RewardAction match no branch and do
        // nothing more here.
        super.onAction(action)
        when (action) {
            is RewardAction.QueryBasicTasks -> queryBasicTasks()
            is RewardAction.PostRewardCallback -> postRewardCallback(action.taskId)
            is RewardAction.ReceiveReward -> receiveReward(action.taskId)
        }
    }

    // 上报奖励回调
    fun postRewardCallback(taskId: String?) {
        viewModelScope.launch {
            // catch sits after flowOn, so a repository exception becomes an ApiResult.error. It
            // then takes the same failure branch as an unsuccessful response.
            flow {
                emit(model.postRewardCallback(taskId))
            }.flowOn(Dispatchers.IO)
                .catch { emit(ApiResult.error(it)) }
                .showLoading()
                .collect {
                    if (it.isSuccess()) {
                        _stateEvents.sendEvent(RewardState.RewardClaimed)
                    } else {
                        // The error layout is sent before the message tip, so the screen changes
                        // status and then shows the text.
                        events.sendEvent(ViewState.LayoutStatus(StatusLayout.ERROR))
                        events.sendEvent(ViewState.MessageTips(it.message(), true))
                    }
                }
        }
    }


    // 查询奖励中心任务
    fun queryBasicTasks() {
        viewModelScope.launch {
            flow {
                emit(model.queryBasicTasks())
            }.flowOn(Dispatchers.IO)
                .catch { emit(ApiResult.error(it)) }
                .collect {
                    if (it.isSuccess()) {
                        // A missing body or dataBean yields UpdateRewardTasks(null), so the
                        // observer must handle a null list.
                        _stateEvents.sendEvent(RewardState.UpdateRewardTasks(it.data()?.dataBean))
                    } else {
                        events.sendEvent(ViewState.LayoutStatus(StatusLayout.ERROR))
                        events.sendEvent(ViewState.MessageTips(it.message(), true))
                    }
                }
        }
    }

    // 领取任务奖励
    fun receiveReward(taskId: String?) {
        viewModelScope.launch {
            flow {
                emit(model.receiveReward(taskId))
            }.flowOn(Dispatchers.IO)
                .catch { emit(ApiResult.error(it)) }
                .showLoading()
                .collect {
                    if (it.isSuccess()) {
                        // This is the same RewardClaimed state that postRewardCallback sends, so
                        // an observer cannot tell which request succeeded.
                        _stateEvents.sendEvent(RewardState.RewardClaimed)
                    } else {
                        events.sendEvent(ViewState.LayoutStatus(StatusLayout.ERROR))
                        events.sendEvent(ViewState.MessageTips(it.message(), true))
                    }
                }
        }
    }

    /**
     * taskId goes unchanged to the repository, null included.
     */
    sealed class RewardAction : BaseAction() {
        object QueryBasicTasks : RewardAction()
        data class PostRewardCallback(val taskId: String?) : RewardAction()
        data class ReceiveReward(val taskId: String?) : RewardAction()
    }

    sealed class RewardState {
        data class UpdateRewardTasks(val rewardTasks: List<RewardTask>?) : RewardState()
        object RewardClaimed : RewardState()
    }
}
