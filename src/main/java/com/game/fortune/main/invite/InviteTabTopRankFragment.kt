/*
 * Shows a weekly invite leaderboard for this week or last week, chosen with a RadioGroup. A radio
 * change calls requestRank, which either binds a cached list at once or disables the radios, shows
 * loading and sends QueryInviteWeekly to the view model. The UpdateInviteWeekly event then clears
 * the requesting flag, re-enables the radios, caches the list and binds it. bindRankData puts the
 * top three entries into fixed podium views and the rest into the RecyclerView. The lateinit views
 * are assigned in initViews, and every handler depends on them.
 */
package com.game.fortune.main.invite

import android.view.View
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView
import androidx.core.view.children
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.withResumed
import androidx.recyclerview.widget.RecyclerView
import com.game.common.extension.prependCurrency
import com.game.common.extension.formatNumber
import com.game.common.mvi.observeEvent
import com.game.common.widget.StrokeTextView
import com.game.fortune.R
import com.game.fortune.utils.loadAvatar
import kotlinx.coroutines.launch
import unnamed.RankAdapter
import unnamed.RankItem
import android.util.SparseArray
import unnamed.throttleClick
import unnamed.gone
import unnamed.show

class InviteTabTopRankFragment : InviteTabFragment(), View.OnClickListener {

    companion object {

        fun newInstance(): InviteTabTopRankFragment {
            return InviteTabTopRankFragment()
        }

    }

    /**
     * Set while a weekly query is in flight. requestRank ignores further selections until the
     * UpdateInviteWeekly event resets it.
     */
    private var requesting = false

    private lateinit var radioGroup: RadioGroup
    private lateinit var tvPrizePool: TextView
    private lateinit var ivAvatar1: ImageView
    private lateinit var ivAvatar2: ImageView
    private lateinit var ivAvatar3: ImageView
    private lateinit var tvUserNick1: TextView
    private lateinit var tvUserNick2: TextView
    private lateinit var tvUserNick3: TextView
    private lateinit var tvUserAward1: StrokeTextView
    private lateinit var tvUserAward2: StrokeTextView
    private lateinit var tvUserAward3: StrokeTextView
    private lateinit var tvUpdateFrequency: TextView
    private lateinit var rankList: RecyclerView

    /**
     * Lists keyed by InviteWeeklyType value, so switching back to a week already loaded skips the
     * query. A null or empty entry counts as missing.
     */
    private val rankCache = SparseArray<List<RankItem>>()
    private val rankAdapter = RankAdapter(listOf())

    override fun getContentView(): View = findView<View>(R.id.invite_top_content)

    override fun getContentLayoutId(): Int = R.layout.fragment_invite_top_rank

    /**
     * Ids other than the two week tabs are ignored.
     */
    private fun onRadioChecked(radioGroup: RadioGroup, checkedId: Int) {
        if (checkedId == R.id.invite_tab_this_week) {
            requestRank(InviteWeeklyType.THIS)
        } else if (checkedId == R.id.invite_tab_last_week) {
            requestRank(InviteWeeklyType.LAST)
        }
    }

    override fun initEvents() {
        super.initEvents()
        observeEvent(getViewModel().updateState, lifecycleOwner) {
            when (it) {

                is InviteViewModel.Update.UpdateInviteWeekly -> {
                    requesting = false
                    // Re-enables the week tabs that requestRank disabled, before the list is
                    // cached and bound.
                    radioGroup.children.forEach { radioButton -> radioButton.isEnabled = true }
                    // The list is cached even when it is null or empty, but requestRank treats
                    // such entries as missing and queries again.
                    rankCache.put(it.timeType, it.inviteWeeklyList)
                    bindRankData(it.inviteWeeklyList ?: listOf())
                }

                else -> {}

            }
        }
    }

    /**
     * A shared empty RankItem, created on first use, that stands in for podium places the list
     * does not fill.
     */
    private val inviteWeeklyDefault by lazy { RankItem() }

    private fun getDefaultRank(): RankItem = inviteWeeklyDefault

    private fun bindRankData(rankList: List<RankItem>?) {
        // A null or empty list shows the empty state and leaves the podium views as they were.
        if (rankList.isNullOrEmpty()) {
            uiManager.showEmpty()
            return
        }
        uiManager.showContent()
        // 奖池
        val rank1 = if (rankList.size > 0) rankList[0] else getDefaultRank()
        // With two entries, rank1 and rank2 come from the list and rank3 falls back to the default
        // item.
        val rank2 = if (rankList.size > 1) rankList[1] else getDefaultRank()
        val rank3 = if (rankList.size > 2) rankList[2] else getDefaultRank()
        // The prize pool comes only from the first entry's currentJackpot.
        tvPrizePool.text = rank1.currentJackpot.formatNumber().prependCurrency()
        ivAvatar1.loadAvatar(rank1.avatarUrl, R.drawable.invite_top_rank_avatar1)
        tvUserNick1.text = rank1.nickname ?: "--"
        // The reward resource takes two arguments: the bonus with its currency prefix, and the
        // rate.
        tvUserAward1.text = String.format(
            getString(R.string.invite_top_user_reward),
            rank1.itotalBonus.formatNumber().prependCurrency(),
            rank1.rate
        )
        ivAvatar2.loadAvatar(rank2.avatarUrl, R.drawable.invite_top_rank_avatar2)
        tvUserNick2.text = rank2.nickname ?: "--"
        tvUserAward2.text = String.format(
            getString(R.string.invite_top_user_reward),
            rank2.itotalBonus.formatNumber().prependCurrency(),
            rank2.rate
        )
        ivAvatar3.loadAvatar(rank3.avatarUrl, R.drawable.invite_top_rank_avatar3)
        tvUserNick3.text = rank3.nickname ?: "--"
        tvUserAward3.text = String.format(
            getString(R.string.invite_top_user_reward),
            rank3.itotalBonus.formatNumber().prependCurrency(),
            rank3.rate
        )
        // 从第四名开始
        if (rankList.size > 3) {
            this.rankList.show()
            tvUpdateFrequency.show()
            // Entries from the fourth onward go to the RecyclerView. For a list of 10, subList(3,
            // 10) hands it the last 7 items.
            rankAdapter.refresh(rankList.subList(3, rankList.size))
        } else {
            // With three or fewer entries, the list and the update-frequency label are hidden.
            this.rankList.gone()
            tvUpdateFrequency.gone()
        }
    }

    private fun requestRank(timeType: Int) {
        if (requesting) {
            return
        }
        // A cache hit binds immediately and sends no request.
        val cacheRankList = rankCache[timeType]
        if (cacheRankList.isNullOrEmpty()) {
            requesting = true
            // Disabling every tab stops a second week from being picked while this query runs.
            radioGroup.children.forEach { it.isEnabled = false }
            uiManager.showLoading()
            getViewModel().handleAction(InviteViewModel.Action.QueryInviteWeekly(timeType))
        } else {
            bindRankData(cacheRankList)
        }
    }

    override fun initViews(rootView: View) {
        super.initViews(rootView)
        radioGroup = rootView.findViewById<RadioGroup>(R.id.invite_top_radio_group).apply {
            setOnCheckedChangeListener { radioGroup, checkId ->
                onRadioChecked(
                    radioGroup,
                    checkId
                )
            }
        }
        tvPrizePool = findView<TextView>(R.id.invite_top_prize_pool)
        ivAvatar1 = findView<ImageView>(R.id.invite_top_rank1_avatar)
        ivAvatar2 = findView<ImageView>(R.id.invite_top_rank2_avatar)
        ivAvatar3 = findView<ImageView>(R.id.invite_top_rank3_avatar)
        tvUserNick1 = findView<TextView>(R.id.invite_top_rank1_name)
        tvUserNick2 = findView<TextView>(R.id.invite_top_rank2_name)
        tvUserNick3 = findView<TextView>(R.id.invite_top_rank3_name)
        tvUserAward1 = findView<StrokeTextView>(R.id.invite_top_rank1_award)
        tvUserAward2 = findView<StrokeTextView>(R.id.invite_top_rank2_award)
        tvUserAward3 = findView<StrokeTextView>(R.id.invite_top_rank3_award)
        tvUpdateFrequency = findView<TextView>(R.id.invite_top_update_frequency)
        rankList = findView<RecyclerView>(R.id.invite_top_rank_list).apply {
            adapter = rankAdapter
        }
        findView<View>(R.id.invite_top_help).setOnClickListener(this@InviteTabTopRankFragment)
        // Select "this week" once the owner is resumed
        val owner = lifecycleOwner
        // Checking the tab fires the change listener and so the first requestRank. withResumed
        // delays that until the owner is resumed.
        owner.lifecycleScope.launch {
            owner.withResumed {
                radioGroup.check(R.id.invite_tab_this_week)
            }
        }
    }

    override fun onClick(v: View) {
        v.throttleClick {
            // Only the help button is handled, and it opens InviteRuleDialog.
            when (v.id) {
                R.id.invite_top_help -> InviteRuleDialog.create(context).show()
            }
        }
    }

}
