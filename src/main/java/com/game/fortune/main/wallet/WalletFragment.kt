/*
 * Displays the wallet tab: three text views show the total, winnings and deposited amounts from
 * DataHolder.accountBalance, and four buttons open the recharge, withdrawal, cash records and
 * transactions screens through ContainerActivity. Balances are re-read in onResume and whenever
 * anything is posted on the update_user_balance LiveEventBus key. refreshBalances needs initViews
 * to have bound the lateinit views first, or it throws UninitializedPropertyAccessException. All
 * four buttons share the single onClick handler, which picks the screen by view id.
 */
package com.game.fortune.main.wallet

import android.view.View
import android.widget.TextView
import com.game.common.config.Config
import com.game.common.extension.prependCurrency
import com.game.common.extension.formatNumber
import com.game.fortune.DataHolder
import com.game.fortune.R
import com.game.fortune.container.ContainerActivity
import com.jeremyliao.liveeventbus.LiveEventBus
import unnamed.ToolbarFragment
import unnamed.gone
import unnamed.throttleClick

/**
 * **描述:**钱包页签对应的 容器类页面
 */
class WalletFragment : ToolbarFragment<WalletViewModel>(), View.OnClickListener {
    lateinit var tvBalance: TextView
    lateinit var tvDeposited: TextView
    lateinit var tvWinnings: TextView

    companion object {
        fun newInstance(): WalletFragment {
            return WalletFragment()
        }
    }

    override fun initEvents() {
        super.initEvents()
        // The posted value is ignored, so any post on this key triggers a full re-read, and
        // observing with lifecycleOwner ties the subscription to that lifecycle.
        LiveEventBus.get<Any>("com.fortune.action.update_user_balance").observe(lifecycleOwner) {
            refreshBalances()
        }
    }

    /**
     * The balance may be null; each field is then passed to formatNumber as null rather than being
     * skipped.
     */
    fun refreshBalances() {
        val balance = DataHolder.accountBalance
        tvBalance.text = balance?.ibalancetotal.formatNumber().prependCurrency()
        // The mapping is crossed against the declaration order: iawardbalance feeds the winnings
        // view and ifillbalance feeds the deposited view.
        tvWinnings.text = balance?.iawardbalance.formatNumber().prependCurrency()
        tvDeposited.text = balance?.ifillbalance.formatNumber().prependCurrency()
    }

    override fun onResume() {
        super.onResume()
        // Runs on each resume, so a balance that changed while the fragment was paused is shown
        // even if no event arrived.
        refreshBalances()
    }

    override fun initViews(rootView: View) {
        super.initViews(rootView)
        tvBalance = findView(R.id.wallet_total_balance)
        tvDeposited = findView(R.id.wallet_deposited)
        tvWinnings = findView(R.id.wallet_winnings)
        findView<View>(R.id.wallet_action_recharge).setOnClickListener(this)
        findView<View>(R.id.wallet_action_withdraw).setOnClickListener(this)
        findView<View>(R.id.wallet_action_records).setOnClickListener(this)
        findView<View>(R.id.wallet_action_transactions).setOnClickListener(this)

        // Listeners are still attached, but these two actions are hidden outside cash mode.
        if (!Config.instance.isRsEnabled) {
            findView<View>(R.id.wallet_action_recharge).gone()
            findView<View>(R.id.wallet_action_withdraw).gone()
        }

    }

    override fun getContentLayoutId(): Int {
        return R.layout.fragment_wallet
    }

    override fun onClick(v: View) {
        v.throttleClick {
            // Ids without a branch fall through and do nothing.
            when (v.id) {
                R.id.wallet_action_recharge -> ContainerActivity.startRecharge(context)
                R.id.wallet_action_withdraw -> ContainerActivity.startWithdrawal(context)
                R.id.wallet_action_records -> ContainerActivity.startCashRecords(context, 0)
                R.id.wallet_action_transactions -> ContainerActivity.startTransactions(context)
            }
        }
    }

    /**
     * Left empty because the figures come from DataHolder rather than from a load.
     */
    override fun loadData() {

    }

    /**
     * 返回顶部 toolbar 对应的title 字符串
     */
    override fun getToolbarTitle(): CharSequence {
        return getString(R.string.main_navigation_wallet)
    }


}
