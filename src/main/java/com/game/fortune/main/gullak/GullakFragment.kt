/*
 * Shows the piggy-bank screen. It asks GullakViewModel for piggy data and payment security, then
 * renders the saved amount and the level list from the events the view model emits. Data is
 * re-queried on a deposit-success bus message, five minutes after each non-empty load, on resume
 * once more than a minute has passed, and a second after a recharge is launched. Breaking a level
 * goes through showBreakDialog, which checks payment security and balance before sending
 * PiggyRechargeAction. The recharge order that comes back is handed to PaymentLauncher in
 * doRecharge, and authInfo, gullakInfo and selectedLevel hold the state these steps share.
 */
package com.game.fortune.main.gullak

import android.os.SystemClock
import android.text.SpannableString
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.withResumed
import androidx.recyclerview.widget.RecyclerView
import com.game.common.AppsFlyerHelper
import com.game.common.config.Config
import com.game.common.extension.elapsedSince
import com.game.common.extension.prependCurrency
import com.game.common.extension.formatNumber
import com.game.common.mvi.observeEvent
import com.game.common.utils.NetworkMonitor
import com.game.common.widget.CustomDialog
import com.game.fortune.DataHolder
import com.game.fortune.R
import com.game.fortune.container.ContainerTranslucentActivity
import com.game.fortune.main.gullak.GullakViewModel.Action.PiggyRechargeAction
import com.game.fortune.main.gullak.GullakViewModel.Action.QueryPaymentSecurityAction
import com.game.fortune.main.gullak.GullakViewModel.Action.QueryPiggyDataAction
import com.game.fortune.main.gullak.GullakViewModel.UpdateEvent
import com.jeremyliao.liveeventbus.LiveEventBus
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import unnamed.GullakInfo
import unnamed.GullakInfo.Level
import unnamed.OnBreakListener
import unnamed.PaymentLauncher
import unnamed.PaymentSecurity
import unnamed.RechargeOrder
import unnamed.ToolbarFragment
import unnamed.throttleClick

/**
 * 存钱罐
 *
 */
class GullakFragment : ToolbarFragment<GullakViewModel>(), View.OnClickListener {

    companion object {
        fun newInstance(): GullakFragment {
            return GullakFragment()
        }
    }

    private lateinit var tvSaveAmount: TextView

    /**
     * Holds SystemClock.elapsedRealtime() from the last non-empty load and stays 0 until one
     * arrives.
     */
    private var lastRefreshTime: Long = 0
    /**
     * Stays true until the first piggy data event, so onResume does not start a refresh before the
     * initial load has answered.
     */
    private var isLoading: Boolean = true

    // 单位标签
    private var title: CharSequence? = null

    /**
     * Holds the latest non-empty data; showBreakDialog compares its imoneyRemain with a level's
     * cost and treats null as 0.0.
     */
    private var gullakInfo: GullakInfo? = null

    /**
     * Holds the level confirmed in the break dialog; doRecharge reads it for the logged amount.
     */
    private var selectedLevel: Level? = null
    /**
     * Seeded from DataHolder in loadData and replaced by each UpdatePaymentSecurity event.
     */
    private var authInfo: PaymentSecurity? = null

    private lateinit var dataList: RecyclerView
    private val gullakLevelAdapter: GullakLevelAdapter by lazy {
        GullakLevelAdapter(emptyList())
    }
    /**
     * A single Runnable instance is used, so the copy posted with a delay can later be removed by
     * the same reference in onResume.
     */
    private val refreshTask: Runnable by lazy {
        Runnable {
            viewModel.handleAction(QueryPiggyDataAction)
        }
    }

    override fun initEvents() {
        super.initEvents()

        // Any message on this key starts a reload, whatever its payload.
        LiveEventBus.get<Any>("com.fortune.action.deposit_successful")
            .observe(lifecycleOwner) {
                viewModel.handleAction(QueryPiggyDataAction)
            }
    }

    override fun observeStates() {
        super.observeStates()

        viewModel
            .updateStateFlow
            .observeEvent(lifecycleOwner) {
                if (it is UpdateEvent.UpdatePaymentSecurity) {
                    authInfo = it.paymentSecurity

                    // 更新用户信息
                    DataHolder.paymentSecurity = it.paymentSecurity
                } else if (it is UpdateEvent.UpdatePiggyData) {
                    isLoading = false

                    val gullak = it.gullakData
                    // A null result or an empty level list shows the empty view and returns early,
                    // so lastRefreshTime and gullakInfo stay as they were and no timed refresh is
                    // posted.
                    if (gullak?.dataBean.isNullOrEmpty()) {
                        uiManager.showEmpty()
                        return@observeEvent
                    }
                    uiManager.showContent()

                    lastRefreshTime = SystemClock.elapsedRealtime()
                    gullakInfo = gullak

                    // The parent is asked to lay out again because the width of the formatted
                    // amount can change.
                    tvSaveAmount.text =
                        formatNumber(gullak?.imoneyRemain ?: 0.0).prependCurrency()
                    (tvSaveAmount.parent as ViewGroup).requestLayout()

                    // currentMoney is set before refresh so that rows bound during the refresh
                    // compare each level against the new balance.
                    gullakLevelAdapter.currentMoney = gullak?.imoneyRemain ?: 0.0
                    gullakLevelAdapter.refresh(gullak?.dataBean)

                    // Posts a reload after 5 × 60 × 1000 = 300,000 ms, which is five minutes after
                    // this load.
                    uiManager.handler.postDelayed(refreshTask, 5 * 60 * 1000)
                } else if (it is UpdateEvent.UpdatePiggyRecharge) {
                    doRecharge(it.rechargeOrder)
                }
            }
    }

    override fun onResume() {
        super.onResume()

        // 只有超过60秒才进行刷新
        if (!isLoading && lastRefreshTime.elapsedSince() > 60 * 1000) {
            // 先移除之前的刷新任务
            uiManager.handler.removeCallbacks(refreshTask)
            // Runs the query at once instead of posting it; if elapsedSince reports 90,000 ms the
            // reload happens, and at 30,000 ms it does not.
            refreshTask.run()
        }
    }

    /**
     * Opens payment for the order and logs the selected level's amount, which is null if no level
     * was stored, then reloads after 1,000 ms.
     */
    private fun doRecharge(rechargeOrder: RechargeOrder) {
        PaymentLauncher.launch(context, rechargeOrder)
        AppsFlyerHelper.logEvent(
            eventName = "submitgullak",
            eventValues = mapOf(
                "amount" to selectedLevel?.needIfillMoney
            )
        )
        // 1秒后刷新数据
        lifecycleScope.launch {
            delay(1000)
            // withResumed suspends until the fragment is resumed, so a reload scheduled while the
            // payment screen is in front runs after the user comes back.
            withResumed {
                viewModel.handleAction(QueryPiggyDataAction)
            }
        }
    }

    override fun initViews(rootView: View) {
        super.initViews(rootView)

        // The toolbar title fills the save tips, the adapter's unit label, the break confirmation
        // and the rule dialog.
        title = getToolbarTitle()
        AppsFlyerHelper.logEvent(
            eventName = "opengullak"
        )
        (findView(R.id.piggy_save_tips) as TextView).text =
            String.format(getString(R.string.gullak_save_amount), title)
        tvSaveAmount = findView(R.id.piggy_save_amount) as TextView

        gullakLevelAdapter.apply {
            unitLabel = title
            // Break taps on a row are routed to showBreakDialog.
            breakListener = OnBreakListener {
                showBreakDialog(it)
            }
        }
        dataList = (findView(R.id.piggy_data_list) as RecyclerView).apply {
            adapter = gullakLevelAdapter
        }
        findView<View>(R.id.piggy_rule_help).setOnClickListener(this)
    }

    /**
     * Applies three gates in order: payment security when Config enables it, then balance, then a
     * confirmation. For example, imoneyRemain 50.0 against needIfillMoney 100.0 shows the
     * not-enough dialog and sends nothing.
     */
    private fun showBreakDialog(data: Level) {
        if (Config.getInstance().isRsEnabled) {
            // A null authInfo counts as not passed, so the security screen opens with whatever
            // info is held.
            if (authInfo?.isPassed() != true) {
                ContainerTranslucentActivity.startPaymentSecurity(context, authInfo)
                return
            }
        }

        if ((gullakInfo?.imoneyRemain ?: 0.0) < data.needIfillMoney) {
            CustomDialog.createBuilder(context)
                .setMessage(getString(R.string.gullak_not_enough))
                .setPositiveButton(getString(R.string.action_yes), null)
                .create()
                .show()
            return
        }

        val message = String.format(getString(R.string.gullak_break_tips), title)
        CustomDialog.createBuilder(context)
            .setMessage(SpannableString.valueOf(message))
            .setNegativeButton(getString(R.string.action_no), null)
            .setPositiveButton(getString(R.string.action_yes)) {
                // 开始充值
                this.selectedLevel = data
                // selectedLevel is stored before the action so that doRecharge can log this
                // level's needIfillMoney.
                viewModel.handleAction(PiggyRechargeAction(data.ilevel, data.needIfillMoney))
            }
            .create().show()
    }

    /**
     * When offline, shows the error view and sends no query; when online, shows loading and
     * requests both piggy data and payment security.
     */
    override fun loadData() {
        if (NetworkMonitor.getInstance().isConnected()) {
            uiManager.showLoading()
            viewModel.handleAction(QueryPiggyDataAction)

            // 先使用已缓存的支付安全信息
            if (DataHolder.paymentSecurity != null) {
                // The cached value lets a break tap that comes before the fresh security response
                // still be checked.
                authInfo = DataHolder.paymentSecurity
            }
            viewModel.handleAction(QueryPaymentSecurityAction)
        } else {
            uiManager.showError()
        }
    }

    override fun onClick(v: View) {
        v.throttleClick {
            when (v.id) {
                R.id.piggy_rule_help -> {
                    // The rule dialog shows the title and the gullak rate from
                    // DataHolder.appConfig.
                    GullakRuleDialog(context)
                        .setGullakTitle(title)
                        .setGullakRate(DataHolder.appConfig.gullak_rate)
                        .show()
                }
            }
        }
    }

    override fun getToolbarTitle(): CharSequence {
        return getString(R.string.main_navigation_gullak)
    }

    override fun getContentLayoutId(): Int {
        return R.layout.fragment_gullak
    }

    override fun getContentView(): View {
        return findView(R.id.piggy_data_list)
    }
}
