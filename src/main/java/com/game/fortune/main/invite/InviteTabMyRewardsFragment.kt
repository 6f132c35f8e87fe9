/*
 * Shows the invite reward totals and a daily reward list whose range, 7 or 30 days, is picked from
 * a spinner. A spinner selection calls loadDailyRewards, which shows a cached list or, if there is
 * none, locks the spinner, shows loading and asks the view model for that range. The view model's
 * UpdateInviteDaily event unlocks the spinner, caches the list under its day value and passes it
 * to applyRewards, which switches the page between empty and content. The totals are refreshed
 * separately whenever onInviteInfoChanged delivers new invite info.
 */
package com.game.fortune.main.invite

import android.util.SparseArray
import android.view.View
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.withResumed
import androidx.recyclerview.widget.RecyclerView
import com.game.common.extension.formatNumber
import com.game.common.extension.prependCurrency
import com.game.common.mvi.observeEvent
import com.game.common.utils.NetworkMonitor
import com.game.fortune.R
import com.skydoves.powerspinner.DefaultSpinnerAdapter
import com.skydoves.powerspinner.PowerSpinnerView
import kotlinx.coroutines.launch
import unnamed.InviteInfo
import unnamed.RewardAdapter
import unnamed.RewardItem

/**
 * 我的奖励
 *
 */
class InviteTabMyRewardsFragment : InviteTabFragment() {

    companion object {
        fun newInstance() = InviteTabMyRewardsFragment()
    }

    private lateinit var tvTotalBonus: TextView
    private lateinit var tvTotalInviteBonus: TextView
    private lateinit var tvTotalDepositBonus: TextView
    private lateinit var spinnerDailyType: PowerSpinnerView
    private lateinit var dailyList: RecyclerView
    private var selectedDays = InviteDailyType.DAY_7
    private var isLoading = false
    /**
     * Holds reward lists per range, keyed by the InviteDailyType value. An empty entry counts as
     * missing, so a range that returned no rows is queried again each time it is selected.
     */
    private val dataCache: SparseArray<List<RewardItem>> = SparseArray<List<RewardItem>>()
    private val adapter = RewardAdapter(emptyList())

    override fun getContentLayoutId() = R.layout.fragment_invite_my_rewards

    override fun getContentView(): View {
        return findView(R.id.invite_awards_daily_list)
    }

    override fun initViews(rootView: View) {
        super.initViews(rootView)
        tvTotalBonus = findView(R.id.invite_awards_total_bonus)
        tvTotalInviteBonus = findView(R.id.invite_awards_total_invite_bonus)
        tvTotalDepositBonus = findView(R.id.invite_awards_total_deposit_bonus)
        spinnerDailyType = findView(R.id.invite_awards_daily_type)
        spinnerDailyType.setSpinnerAdapter(DefaultSpinnerAdapter(spinnerDailyType))
        val items = spinnerDailyType.resources.getStringArray(R.array.invite_awards_daily_type).toList()
        spinnerDailyType.setItems(items)
        spinnerDailyType.setOnSpinnerOutsideTouchListener { _, _ ->
            spinnerDailyType.dismiss()
        }
        // Position 0 maps to DAY_7 and position 1 to DAY_30. Any other index is ignored.
        spinnerDailyType.setOnSpinnerItemSelectedListener<String> { _, _, newIndex, _ ->
            when (newIndex) {
                0 -> loadDailyRewards(InviteDailyType.DAY_7)
                1 -> loadDailyRewards(InviteDailyType.DAY_30)
            }
        }
        dailyList = findView(R.id.invite_awards_daily_list)
        dailyList.adapter = adapter
        // Select the first daily type once the owner is resumed
        val owner = lifecycleOwner
        owner.lifecycleScope.launch {
            owner.withResumed {
                spinnerDailyType.selectItemByIndex(0)
            }
        }
    }

    override fun loadData() {
        super.loadData()
        // When offline, no request is made and the network error view is shown. When online, the
        // current range is loaded again, straight from the cache if it holds a list.
        if (NetworkMonitor.getInstance().isConnected()) {
            loadDailyRewards(selectedDays)
        } else {
            uiManager.showNetworkError()
        }
    }

    override fun observeViewModel() {
        super.observeViewModel()
        getViewModel().updateState.observeEvent(lifecycleOwner) {
            if (it is InviteViewModel.Update.UpdateInviteDaily) {
                isLoading = false
                spinnerDailyType.isEnabled = true
                // The list is stored under the event's dayValue rather than selectedDays, so a
                // reply is cached under the range it was requested for.
                dataCache.put(it.dayValue, it.inviteDailyList)
                applyRewards(it.inviteDailyList)
            }
        }
    }

    override fun onInviteInfoChanged(inviteInfo: InviteInfo) {
        super.onInviteInfoChanged(inviteInfo)
        tvTotalBonus.text = formatNumber(inviteInfo.itotalBonus).prependCurrency()
        tvTotalInviteBonus.text = formatNumber(inviteInfo.iinviteBonus).prependCurrency()
        tvTotalDepositBonus.text = formatNumber(inviteInfo.idepositBonus).prependCurrency()
    }

    private fun loadDailyRewards(type: Int) {
        // A selection made while a request is in flight is dropped. selectedDays stays on the
        // pending range.
        if (isLoading) {
            return
        }
        selectedDays = type
        val data = dataCache[type]
        if (data.isNullOrEmpty()) {
            isLoading = true
            spinnerDailyType.isEnabled = false
            uiManager.showLoading()
            getViewModel().handleAction(InviteViewModel.Action.QueryInviteDaily(type))
        } else {
            applyRewards(data)
        }
    }

    private fun applyRewards(list: List<RewardItem>?) {
        // Both a null and an empty list show the empty view. The adapter keeps its previous rows
        // in that case.
        if (list.isNullOrEmpty()) {
            uiManager.showEmpty()
        } else {
            uiManager.showContent()
            adapter.refresh(list)
        }
    }
}
