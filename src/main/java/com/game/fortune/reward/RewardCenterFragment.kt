/*
 * Shows the reward task list and acts on taps. loadData dispatches QueryBasicTasks when online,
 * and the state observer then shows the empty view or refreshes the adapter with the result; a
 * RewardClaimed state triggers the same query again. Tapping a row either dispatches ReceiveReward
 * for a task in state 1 or opens the task's jump URL and later reports it with PostRewardCallback.
 * initViews must set the adapter's click listener for any of this tap handling to run.
 */
package com.game.fortune.reward

import android.view.View
import androidx.core.util.Consumer
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.withResumed
import androidx.recyclerview.widget.RecyclerView
import com.game.common.base.BaseMVIFragment
import com.game.common.extension.dpToPx
import com.game.common.mvi.observeEvent
import com.game.common.utils.NetworkMonitor
import com.game.common.utils.Utility
import com.game.fortune.R
import com.game.fortune.web.WebActivity
import kotlinx.coroutines.launch
import unnamed.SoundEffects
import unnamed.RewardTask
import unnamed.ViewClickUtils

class RewardCenterFragment: BaseMVIFragment<RewardCenterViewModel>(), View.OnClickListener {

    /**
     * Starts empty; rows arrive only through refresh in the state observer.
     */
    private val rewardAdapter = RewardCenterAdapter(emptyList())

    override fun getContentLayoutId(): Int  = R.layout.fragment_reward_center
    override fun getContentView(): View = findView(R.id.reward_center_list)


    override fun initEvents() {
        super.initEvents()
        viewModel.state.observeEvent(lifecycleOwner) {
            if (it is RewardCenterViewModel.RewardState.UpdateRewardTasks) {
                // A null or empty list shows the empty view and skips refresh, leaving the
                // adapter's old rows in place.
                if (it.rewardTasks.isNullOrEmpty()) {
                    uiManager.showEmpty()
                    return@observeEvent
                }
                uiManager.showContent()
                rewardAdapter.refresh(it.rewardTasks)
            } else if (it is RewardCenterViewModel.RewardState.RewardClaimed) {
                viewModel.dispatch(RewardCenterViewModel.RewardAction.QueryBasicTasks)
            }
        }
    }

    private fun handleRewardTask(rewardTask: RewardTask) {
        // State 1 is the row showing the receive label, so the tap claims the reward; other states
        // navigate instead.
        if (rewardTask.istate == 1) {
            viewModel.dispatch(RewardCenterViewModel.RewardAction.ReceiveReward(rewardTask.ctaskid))
        } else {
            // Without a URL nothing opens and no callback is scheduled.
            if (rewardTask.cjumpurl.isNullOrEmpty()) {
                return
            }
            if (rewardTask.ijumptype == 0) {
                Utility.openUrl(rewardTask.cjumpurl)
            } else {
                WebActivity.startWithUrl(context, rewardTask.cjumpurl)
            }
            if (!rewardTask.isReceived()) {
                // The 500 ms delay lets the opened screen take over first, so withResumed waits
                // for the user's return rather than running at once.
                uiManager.getHandler().postDelayed({
                    val owner = lifecycleOwner
                    // Report the task once the screen is resumed again
                    owner.lifecycleScope.launch {
                        owner.withResumed {
                            viewModel.dispatch(RewardCenterViewModel.RewardAction.PostRewardCallback(rewardTask.ctaskid))
                        }
                    }
                }, 500)
            }
        }
    }

    override fun initViews(rootView: View) {
        rewardAdapter.clickListener = Consumer { handleRewardTask(it) }
        findView<RecyclerView>(R.id.reward_center_list).apply {
            adapter = rewardAdapter
            val params = layoutParams
            params.height = context.dpToPx(384.625f)
            layoutParams = params
        }
        findView<View>(R.id.reward_center_close).setOnClickListener(this)
    }

    override fun loadData() {
        if (NetworkMonitor.getInstance().isConnected()) {
            uiManager.showLoading()
            viewModel.dispatch(RewardCenterViewModel.RewardAction.QueryBasicTasks)
        } else {
            uiManager.showNetworkError()
        }
    }

    override fun onClick(v: View) {
        ViewClickUtils.throttleClick(v) {
            SoundEffects.onButtonClick()
            when (v.id) {
                R.id.reward_center_close -> {
                    // Only the close view is registered with this listener, and it finishes the
                    // host activity.
                    activity?.finish()
                }
            }
        }
    }

}
