/*
 * Shows a daily sign-in grid and a list of daily reward tasks, along with the server's date and a
 * countdown to the end of that day. loadData sends two queries. The state observer stores each
 * result in signInBean or dailyBean and refreshes the matching adapter. Signing in, claiming a
 * reward and the countdown finishing each send a fresh query, so the lists redraw from the view
 * model's newest data. The empty view appears only when neither result has anything to show.
 */
package com.game.fortune.signin

import android.view.View
import android.widget.TextView
import androidx.core.util.Consumer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.game.common.base.BaseMVIFragment
import com.game.common.extension.countDownFlow
import com.game.common.mvi.observeEvent
import com.game.common.utils.NetworkMonitor
import com.game.common.utils.Utility
import com.game.common.widget.CustomDialog
import com.game.fortune.R
import com.game.fortune.reward.RewardCenterAdapter
import java.util.Calendar
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.launchIn
import unnamed.DailyTaskEntity
import unnamed.RewardTask
import unnamed.SignInAdapter
import unnamed.SignInItem
import unnamed.SignInTaskEntity

/**
 * 每日签到
 */
class SignInFragment : BaseMVIFragment<SignInViewModel>() {

    private lateinit var tvTimeCountdown: TextView
    private lateinit var tvTimeDate: TextView

    /**
     * Both results are kept so that each update can check the other one before choosing the empty
     * view.
     */
    private var dailyBean: DailyTaskEntity? = null
    private var signInBean: SignInTaskEntity? = null

    private val signInTaskAdapter = SignInAdapter(listOf())
    private val dailyTaskAdapter = RewardCenterAdapter(listOf())
    /**
     * The job is kept so a restarted countdown, or destroying the view, can stop the running one.
     */
    private var countdownJob: Job? = null

    override fun getContentLayoutId(): Int = R.layout.fragment_signin

    override fun getContentView(): View = findView(R.id.signin_content)

    override fun initViews(rootView: View) {
        signInTaskAdapter.clickListener = Consumer { onSignInTask(it) }
        dailyTaskAdapter.clickListener = Consumer { onDailyTask(it) }

        tvTimeDate = findView(R.id.signin_time_date)
        tvTimeCountdown = findView(R.id.signin_time_countdown)
        findView<RecyclerView>(R.id.sign_in_bonus).let {
            // The grid has four columns; BonusSpanSizeLookup makes the last cell two columns wide.
            val layoutManager = GridLayoutManager(it.context, 4, RecyclerView.VERTICAL, false)
            layoutManager.spanSizeLookup = BonusSpanSizeLookup(it)
            it.layoutManager = layoutManager
            it.adapter = signInTaskAdapter
        }
        findView<RecyclerView>(R.id.sign_in_daily).adapter = dailyTaskAdapter
    }

    override fun loadData() {
        // When offline, neither query is sent and only the network error view is shown.
        if (NetworkMonitor.instance.isConnected()) {
            uiManager.showLoading()
            viewModel.dispatch(SignInViewModel.SignInAction.QueryDailyTasks)
            viewModel.dispatch(SignInViewModel.SignInAction.QuerySignInTasks)
        } else {
            uiManager.showNetworkError()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The countdown writes to tvTimeCountdown, so it has to stop together with the view.
        countdownJob?.cancel()
    }

    override fun initEvents() {
        super.initEvents()
        viewModel.state.observeEvent(lifecycleOwner) { state ->
            when (state) {
                is SignInViewModel.SignInState.SignedIn -> {
                    // The grid is queried again after signing in so that the item states match the
                    // server.
                    viewModel.dispatch(SignInViewModel.SignInAction.QuerySignInTasks)
                }

                is SignInViewModel.SignInState.RewardReceived -> {
                    viewModel.dispatch(SignInViewModel.SignInAction.QueryDailyTasks)
                }

                is SignInViewModel.SignInState.UpdateSignInTasks -> {
                    signInBean = state.signInTask
                    // Example: signInBean is null but dailyBean has tasks, so content is shown and
                    // the sign-in adapter is refreshed with null.
                    if (signInBean == null && dailyBean?.dataBean.isNullOrEmpty()) {
                        uiManager.showEmpty()
                    } else {
                        refreshTime()
                        signInTaskAdapter.refresh(signInBean?.signInTasks)
                    }
                }

                is SignInViewModel.SignInState.UpdateDailyTasks -> {
                    dailyBean = state.dailyTask
                    if (signInBean == null && dailyBean?.dataBean.isNullOrEmpty()) {
                        uiManager.showEmpty()
                    } else {
                        refreshTime()
                        dailyTaskAdapter.refresh(dailyBean?.dataBean)
                    }
                }
            }
        }
    }

    /**
     * The last item of the bonus grid spans two columns.
     */
    class BonusSpanSizeLookup(private val view: RecyclerView) : GridLayoutManager.SpanSizeLookup() {

        override fun getSpanSize(position: Int): Int {
            // With 7 items, position 6 gets span 2. If there is no adapter, the comparison is
            // against null and every position gets span 1.
            return if (position == view.adapter?.itemCount?.minus(1)) {
                2
            } else {
                1
            }
        }
    }

    private fun onSignInTask(signInTask: SignInItem) {
        // Only items with state 1 send a sign-in; taps on any other state do nothing.
        if (signInTask.state == 1) {
            viewModel.dispatch(SignInViewModel.SignInAction.SignIn)
        }
    }

    private fun onDailyTask(dailyTask: RewardTask) {
        // istate 1 claims the reward by ctaskid and istate 0 shows a notice dialog; any other
        // value is ignored.
        if (dailyTask.istate == 1) {
            viewModel.dispatch(SignInViewModel.SignInAction.ReceiveReward(dailyTask.ctaskid))
        } else if (dailyTask.istate == 0) {
            CustomDialog.createBuilder(context).setMessage(getString(R.string.signin_not_met_conditions))
                .setPositiveButton(requireContext().getString(R.string.action_ok), null).create().show()
        }
    }

    private fun startCountdown(countdown: Long) {
        countdownJob?.cancel()
        // When the countdown ends, the sign-in tasks are queried again, and that leads back here
        // through refreshTime.
        countdownJob = countdown.countDownFlow(1000L, onTick = { millis ->
            if (millis >= 0) {
                tvTimeCountdown.text = formatCountdown(millis)
            }
        }, onStart = {
            tvTimeCountdown.text = formatCountdown(countdown)
        }, onFinish = {
            viewModel.dispatch(SignInViewModel.SignInAction.QuerySignInTasks)
        }).launchIn(lifecycleScope)
    }

    private fun formatCountdown(millis: Long): String {
        val seconds = millis / 1000
        val minutes = seconds / 60
        // Hours do not wrap at 24. Example: 3,725,000 ms is 3725 s and 62 min, giving "01:02:05".
        val hours = String.format("%02d", minutes / 60)
        val minutesText = String.format("%02d", minutes % 60)
        val secondsText = String.format("%02d", seconds % 60)
        return "$hours:$minutesText:$secondsText"
    }

    private fun refreshTime() {
        // Content is shown before the early return, so the daily list still appears when
        // signInBean is null.
        uiManager.showContent()
        val currTime = signInBean?.run {
            serverCurrTime
        } ?: return
        tvTimeDate.text = Utility.formatWithPattern("EEEE  dd/MM/yyyy", currTime)
        startCountdown(remainingTodayMillis(currTime))
    }

    /**
     * 获取距离今天还剩下的毫秒数
     */
    private fun remainingTodayMillis(currentTime: Long): Long {
        val calendar = Calendar.getInstance().also {
            // This reads signInBean rather than the parameter; refreshTime returns early on null,
            // so the !! holds there. Example: currentTime at 23:00:00.000 in the device time zone
            // gives 3,599,000 ms.
            it.timeInMillis = signInBean!!.serverCurrTime
            it.set(Calendar.HOUR_OF_DAY, 23)
            it.set(Calendar.MINUTE, 59)
            it.set(Calendar.SECOND, 59)
        }
        return calendar.timeInMillis - currentTime
    }
}
