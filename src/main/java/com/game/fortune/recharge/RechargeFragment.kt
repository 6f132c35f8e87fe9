/*
 * Runs the deposit screen: it shows the balance, a grid of preset amounts, a free-entry amount
 * field, a wallet-type radio group and a first-recharge bonus panel with a countdown. loadData
 * first draws whatever DataHolder already caches, then asks RechargeViewModel for fresh options
 * and payment security. Results come back through updateFlow, and LiveEventBus broadcasts trigger
 * re-queries. The cashEnabled flag comes from the account balance and decides how options are
 * built, how the grid is spaced and whether the bonus panel shows, so applyAccountBalance runs
 * before applyRechargeOption. selectedAmount, set through updateFirstRechargeInfo, is the value
 * the submit button checks and sends.
 */
package com.game.fortune.recharge

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.core.content.edit
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.withResumed
import androidx.recyclerview.widget.RecyclerView
import com.game.common.AppsFlyerHelper
import com.game.common.base.BaseMVIFragment
import com.game.common.config.Config
import com.game.common.extension.countDownFlow
import com.game.common.extension.dpToPx
import com.game.common.extension.formatNumber
import com.game.common.extension.hideKeyboard
import com.game.common.extension.isRecyclerAdapterEmpty
import com.game.common.extension.showToast
import com.game.common.extension.prependCurrency
import com.game.common.mvi.observeEvent
import com.game.common.utils.NetworkMonitor
import com.game.common.widget.CustomDialog
import com.game.fortune.DataHolder
import com.game.fortune.R
import com.game.fortune.container.ContainerActivity
import com.game.fortune.container.ContainerTranslucentActivity
import com.game.fortune.recharge.RechargeViewModel.Action as RechargeAction
import com.game.fortune.recharge.RechargeViewModel.RechargeUpdate
import com.game.fortune.records.CashType
import com.game.fortune.utils.WebSocketHelper
import com.game.fortune.utils.formatCountdown
import com.gyf.immersionbar.ImmersionBar
import com.jeremyliao.liveeventbus.LiveEventBus
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.launch
import unnamed.AccountBalance
import unnamed.AppConfig
import unnamed.AppConfig.WalletType
import unnamed.BackgroundTaskLauncher
import unnamed.CashbackInfo
import unnamed.PaymentLauncher
import unnamed.PaymentSecurity
import unnamed.RechargeAmount
import unnamed.RechargeOptionAdapter
import unnamed.RechargeOrder
import unnamed.throttleClick
import unnamed.setUnderlined

/**
 * Reads and writes the shared DataHolder cache so the screen can draw immediately on re-entry, and
 * handles clicks for the help links, records link and submit button.
 */
class RechargeFragment : BaseMVIFragment<RechargeViewModel>(), View.OnClickListener {

    override fun getContentLayoutId(): Int {
        return R.layout.fragment_recharge
    }

    override fun getContentView(): View {
        return findView(R.id.recharge_content)
    }

    private lateinit var tvTotalBalance: TextView

    private lateinit var edtInputAmount: EditText
    private val rechargeOptionsAdapter by lazy {
        RechargeOptionAdapter(listOf())
    }

    private lateinit var firstContainer: View
    private lateinit var tvFirstTime: TextView
    private lateinit var tvFirstTotalAmount: TextView
    private lateinit var tvFirstAddCash: TextView
    private lateinit var tvFirstCashBack: TextView
    private lateinit var tvFirstInstantCash: TextView
    private lateinit var tvFirstCashBackTips: TextView
    private lateinit var tvFirstInstantCashTips: TextView

    private lateinit var radioGroup: RadioGroup

    private lateinit var rechargeOptionsGrid: RecyclerView

    /**
     * Starts at -1 so the first checked-change from the radio group is never skipped as a repeat
     * of the current index.
     */
    private var selectedWalletIndex = -1
    private var selectedWalletType: WalletType? = null
    private var walletTypes: List<WalletType>? = null
    /**
     * True only while the balance's cashActiveTime is above 1000; it gates the bonus panel, the
     * countdown and the cashEnabled argument used to build every RechargeAmount.
     */
    private var cashEnabled: Boolean = false
    /**
     * True when the app config lists at least one wallet type; submit only requires a wallet
     * choice when this is set.
     */
    private var hasWalletTypes: Boolean = false

    private var paymentSecurity: PaymentSecurity? = null
    /**
     * Last applied options; the amount watcher uses it to build a RechargeAmount for a typed value
     * that matches no preset.
     */
    private var rechargeOption: CashbackInfo? = null
    private var accountBalance: AccountBalance? = null
    /**
     * The amount submit validates and sends; it is written only in updateFirstRechargeInfo,
     * including when the bonus panel is hidden.
     */
    private var selectedAmount: RechargeAmount? = null
    /**
     * Preset amounts built from rechargeOption; passed to the rule dialog and to the grid adapter.
     */
    private var rechargeAmounts: List<RechargeAmount>? = null
    /**
     * Holds the running countdown so a new one, or onDestroyView, can cancel it and at most one
     * updates tvFirstTime at a time.
     */
    private var countdownJob: Job? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        ImmersionBar.with(requireActivity()).statusBarDarkFont(true).init()
    }

    override fun initObservers() {
        super.initObservers()
        // A new app config can change the wallet-type list, so the cache is updated and the radio
        // buttons are rebuilt.
        LiveEventBus.get<AppConfig>("com.fortune.action.init_app_config").observe(lifecycleOwner) {
            DataHolder.updateAppConfig(it)
            refreshWalletTypes()
        }
        LiveEventBus.get<Any>("com.fortune.action.update_user_balance").observe(lifecycleOwner) {
            viewModel.onAction(RechargeAction.QueryAccountBalanceAction)
        }
        LiveEventBus.get<Any>("com.fortune.action.update_payment_security").observe(lifecycleOwner) {
            viewModel.onAction(RechargeAction.QueryPaymentSecurityAction)
        }
    }

    override fun initEvents() {
        super.initEvents()
        // Each view-model result updates both this fragment's fields and the DataHolder cache so
        // other screens and later visits see it.
        viewModel.updateFlow.observeEvent(lifecycleOwner) {
            when (it) {
                is RechargeUpdate.UpdatePaymentSecurity -> {
                    paymentSecurity = it.paymentSecurity
                    DataHolder.paymentSecurity = it.paymentSecurity
                }

                is RechargeUpdate.UpdateAccountBalance -> {
                    DataHolder.accountBalance = it.accountBalance
                    // Options are rebuilt only when the flag flips. For example, if cashActiveTime
                    // drops from 60000 to 0 on a re-query, cashEnabled goes from true to false and
                    // the grid is rebuilt without bonus values.
                    val oldValue = cashEnabled
                    applyAccountBalance(it.accountBalance)
                    val option = rechargeOption
                    if (cashEnabled != oldValue && option != null) {
                        applyRechargeOption(option)
                    }
                }

                is RechargeUpdate.UpdateRechargeOptions -> {
                    // An empty or missing selectBtnArr shows the empty state and leaves the cached
                    // balance and options untouched.
                    val rechargesSize = it.rechargeOption.selectBtnArr?.size ?: 0
                    if (rechargesSize <= 0) {
                        uiManager.showEmpty()
                    } else {
                        uiManager.showContent()
                        DataHolder.accountBalance = it.accountBalance
                        DataHolder.rechargeOptions = it.rechargeOption
                        // Balance is applied first so cashEnabled is current when the options are
                        // turned into RechargeAmounts.
                        applyAccountBalance(it.accountBalance)
                        applyRechargeOption(it.rechargeOption)
                    }
                }

                is RechargeUpdate.UpdateRechargeAction -> {
                    doRecharge(it.rechargeOrder)
                }
            }
        }
    }

    override fun initViews(rootView: View) {
        AppsFlyerHelper.logEvent("openshop")
        tvTotalBalance = findView(R.id.recharge_total_balance) as TextView
        edtInputAmount = findView(R.id.recharge_input_amount) as EditText

        firstContainer = findView(R.id.recharge_first_container)
        tvFirstTime = findView(R.id.recharge_first_time) as TextView
        tvFirstTotalAmount = findView(R.id.recharge_first_total_amount) as TextView
        tvFirstAddCash = findView(R.id.recharge_first_add_cash) as TextView
        tvFirstCashBack = findView(R.id.recharge_first_cash_back) as TextView
        tvFirstInstantCash = findView(R.id.recharge_first_instant_cash) as TextView
        tvFirstCashBackTips = findView(R.id.recharge_first_cash_back_title) as TextView
        tvFirstInstantCashTips = findView(R.id.recharge_first_instant_cash_title) as TextView

        val minFillMoney = DataHolder.appConfig.fill_min_money
        val maxFillMoney = DataHolder.appConfig.fill_max_money

        // This hint doubles as the toast text when a submitted amount is outside the min–max
        // range.
        edtInputAmount.hint = String.format(getString(R.string.recharge_amount_range), minFillMoney, maxFillMoney)
        edtInputAmount.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // An empty field shows the small hint size, and any text switches to the larger
                // entry size.
                if (null == s || 0 == s.length) {
                    edtInputAmount.textSize = 12f
                } else {
                    edtInputAmount.textSize = 20f
                }
                if (null == s || 0 == s.length) {
                    rechargeOptionsAdapter.selectAmount(null)
                    updateFirstRechargeInfo(null)
                } else {
                    // Text that does not parse becomes 0, which submit rejects. Typing 500 when
                    // 500 is a preset reuses that preset entry; typing 750 with no such preset
                    // builds a new entry from rechargeOption; if no options have arrived yet, the
                    // selection becomes null.
                    val inputAmount = s.toString().toLongOrNull() ?: 0L
                    val datas = rechargeOptionsAdapter.datas
                    var inputSelected = datas?.firstOrNull { it.amount == inputAmount }
                    if (inputSelected == null) {
                        inputSelected = rechargeOption?.toRechargeAmount(inputAmount, cashEnabled)
                    }
                    rechargeOptionsAdapter.selectAmount(inputSelected)
                    updateFirstRechargeInfo(inputSelected)
                }
            }
        })
        // A preset tap only writes its amount into the field; the text watcher above then does the
        // actual selection and updates the bonus panel. The cursor is moved to the end of the
        // text.
        rechargeOptionsAdapter.setOnAmountClick {
            edtInputAmount.setText(it?.amount?.toString())
            edtInputAmount.setSelection(edtInputAmount.length())
        }

        rechargeOptionsGrid = findView(R.id.recharge_options_grid) as RecyclerView
        rechargeOptionsGrid.adapter = rechargeOptionsAdapter

        radioGroup = findView(R.id.deposit_wallet_types_radio_group) as RadioGroup
        // Converts the checked view id into its child index, which lines up with walletTypes, and
        // ignores re-checks of the index already selected.
        radioGroup.setOnCheckedChangeListener { group, checkedId ->
            val checkedRadioButton = group.findViewById<View>(checkedId)
            val index = group.indexOfChild(checkedRadioButton)
            if (selectedWalletIndex != index) {
                selectWalletType(index)
            }
        }

        findView<View>(R.id.recharge_first_cash_back_help).setOnClickListener(this)
        findView<View>(R.id.recharge_first_instant_cash_help).setOnClickListener(this)
        findView<View>(R.id.recharge_submit).setOnClickListener(this)
        findView<View>(R.id.recharge_feedback_help).setOnClickListener(this)
        (findView(R.id.recharge_feedback_help) as TextView).setUnderlined()

        // Shows the cached balance right away, before any query returns.
        DataHolder.accountBalance?.let {
            tvTotalBalance.text = it.ibalancetotal.formatNumber().prependCurrency()
        }

    }

    override fun loadData() {
        // Without a connection nothing is loaded or queried, and only the network error state is
        // shown.
        if (!NetworkMonitor.getInstance().isConnected) {
            uiManager.showNetworkError()
            return
        }

        refreshWalletTypes()

        // An empty config means the amount limits and wallet types are not known yet; the
        // init_app_config broadcast delivers them later.
        if (DataHolder.appConfig.isEmpty()) {
            BackgroundTaskLauncher.queryAppConfig()
        }
        DataHolder.paymentSecurity?.let {
            paymentSecurity = it
        }
        DataHolder.accountBalance?.let {
            applyAccountBalance(it)
        }
        // Cached options render at once, otherwise a loading state shows; fresh options are
        // requested in both cases.
        DataHolder.rechargeOptions?.let {
            applyRechargeOption(it)
        } ?: uiManager.showLoading()

        viewModel.onAction(RechargeAction.QueryRechargeOptionsAction)
        viewModel.onAction(RechargeAction.QueryPaymentSecurityAction)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        activity?.let {
            it.hideKeyboard()
        }
        // Stops the countdown so it does not keep touching tvFirstTime after the view is gone.
        countdownJob?.cancel()
    }

    private fun doRecharge(rechargeOrder: RechargeOrder) {
        PaymentLauncher.launch(context, rechargeOrder)
        AppsFlyerHelper.logEvent("submitshopping", mapOf("amount" to selectedAmount?.amount))
        // Refresh the balance once the payment page has been opened and the fragment is resumed again
        lifecycleScope.launch {
            delay(1000)
            withResumed {
                viewModel.onAction(RechargeAction.QueryAccountBalanceAction)
            }
        }
        WebSocketHelper.connect()
        WebSocketHelper.enqueueSocketWorker()
    }

    override fun onClick(v: View) {
        // throttleClick wraps the body, so every return below leaves the click handler without
        // sending a recharge.
        v.throttleClick {
            when (v.id) {
                R.id.recharge_first_cash_back_help -> {
                    showFirstRechargeRuleDialog(FirstRechargeRule.CASH_BACK)
                }

                R.id.recharge_first_instant_cash_help -> {
                    showFirstRechargeRuleDialog(FirstRechargeRule.INSTANT_CASH)
                }

                R.id.recharge_feedback_help -> {
                    ContainerActivity.startCashRecords(context, CashType.RECHARGE)
                }

                R.id.recharge_submit -> {
                    // Checks run in a fixed order: a wallet is chosen, that wallet is available,
                    // payment security has passed when isRsEnabled is set, the amount is non-zero,
                    // and it lies within fill_min_money and fill_max_money.
                    if (hasWalletTypes && selectedWalletType == null) {
                        showMessageDialog(getString(R.string.wallet_type_empty_tips))
                        return@throttleClick
                    }

                    // The non-null assertion relies on the check above having already returned
                    // when a wallet list exists but nothing is selected.
                    if (hasWalletTypes && !selectedWalletType!!.isAvailable()) {
                        showMessageDialog(getString(R.string.wallet_type_unavailable_tips))
                        return@throttleClick
                    }

                    // When payment security has not passed, or was never loaded, the security
                    // screen opens instead of submitting.
                    if (Config.getInstance().isRsEnabled && paymentSecurity?.isPassed() != true) {
                        ContainerTranslucentActivity.startPaymentSecurity(context, paymentSecurity)
                        return@throttleClick
                    }

                    val rechargeAmount = this@RechargeFragment.selectedAmount
                    if (null == rechargeAmount || 0L == rechargeAmount.amount) {
                        context.showToast(getString(R.string.recharge_select_tips))
                        return@throttleClick
                    }
                    val minFillMoney = DataHolder.appConfig.fill_min_money
                    val maxFillMoney = DataHolder.appConfig.fill_max_money
                    // With limits 100 and 50000, an amount of 50 or 60000 shows the range hint and
                    // stops here.
                    if (rechargeAmount.amount < minFillMoney || rechargeAmount.amount > maxFillMoney) {
                        context.showToast(edtInputAmount.hint)
                        return@throttleClick
                    }
                    activity?.hideKeyboard()
                    // The view model builds the order and answers with UpdateRechargeAction, which
                    // leads to doRecharge.
                    viewModel.onAction(RechargeAction.RechargeAction(rechargeAmount.amount, selectedWalletType?.walletType))
                }
            }
        }
    }

    /**
     * Rebuilds the wallet radio group from the current app config and hides the group when there
     * are no wallet types.
     */
    private fun refreshWalletTypes() {
        walletTypes = DataHolder.appConfig.payment_wallet_types
        hasWalletTypes = walletTypes != null && walletTypes!!.isNotEmpty()
        radioGroup.setVisibility(if (hasWalletTypes) View.VISIBLE else View.GONE)
        if (!hasWalletTypes) {
            return
        }
        // Only as many buttons as exist in both the layout and the list get a label; with 3
        // buttons and 2 types, buttons 0 and 1 are set and button 2 is left as the layout defines
        // it.
        var childCount = radioGroup.getChildCount().coerceAtMost(walletTypes!!.size)
        for (index in 0 until childCount) {
            val button = radioGroup.getChildAt(index)
            if (button is RadioButton) {
                button.setVisibility(View.VISIBLE)
                button.setText(walletTypes!![index].walletType)
            }
        }
        val savedWalletType = Config.getInstance().preferences.getString("com.fortune.key.wallet_type_deposit", null)
        // Restores the last saved deposit wallet by a case-insensitive name match; a missing or
        // unknown name gives -1, which is coerced to 0, the first type.
        var index = walletTypes!!.indexOfFirst {
            it.walletType.equals(savedWalletType, ignoreCase = true)
        }.coerceAtLeast(0)
        selectedWalletType = walletTypes!![index]
        // Checking the button fires the group listener, which records the index and saves the
        // choice again through selectWalletType.
        radioGroup.check(radioGroup.getChildAt(index).id)
    }

    /**
     * Stores the chosen wallet, persists its name for the next visit and warns right away if that
     * wallet is unavailable; with no wallet list it does nothing.
     */
    private fun selectWalletType(index: Int) {
        if (walletTypes.isNullOrEmpty()) {
            return
        }
        selectedWalletIndex = index
        selectedWalletType = walletTypes?.get(index)
        Config.getInstance().preferences.edit() {
            putString("com.fortune.key.wallet_type_deposit", selectedWalletType?.walletType)
        }
        if (selectedWalletType?.isAvailable() != true) {
            showMessageDialog(getString(R.string.wallet_type_unavailable_tips))
        }
    }

    /**
     * The rule dialog gets the current preset amounts so it can show the bonus for each one.
     */
    private fun showFirstRechargeRuleDialog(firstRechargeRule: Int) {
        FirstRechargeRuleDialog.create(context)
            .setRechargeAmounts(rechargeAmounts)
            .setFirstRechargeRule(firstRechargeRule)
            .show()
    }

    /**
     * Null or empty messages show no dialog.
     */
    private fun showMessageDialog(message: String?) {
        if (message.isNullOrEmpty()) {
            return
        }
        CustomDialog.createBuilder(context)
            .setMessage(message)
            .setPositiveButton(getString(R.string.action_ok), null)
            .create()
            .show()
    }

    /**
     * Cancels any earlier countdown, then ticks every 1000 ms on lifecycleScope. Ticks above zero
     * show the remaining time, the second callback shows the full duration, and the last callback
     * re-queries the balance so cashEnabled can be re-evaluated.
     */
    private fun startCountdown(countdown: Long) {
        countdownJob?.cancel()
        countdownJob = countdown.countDownFlow(
            1000L,
            {
                if (it > 0) {
                    tvFirstTime.text = it.formatCountdown()
                }
            },
            {
                tvFirstTime.text = countdown.formatCountdown()
            },
            {
                viewModel.onAction(RechargeAction.QueryAccountBalanceAction)
            }
        ).launchIn(lifecycleScope)
    }

    private fun applyAccountBalance(accountBalance: AccountBalance) {
        this@RechargeFragment.accountBalance = accountBalance
        // The 1000 threshold means an active time of 500 counts as disabled. While the time is
        // above it, each balance update restarts the countdown from the new value.
        cashEnabled = accountBalance.cashActiveTime > 1000
        tvTotalBalance.text = accountBalance.ibalancetotal.formatNumber().prependCurrency()
        if (cashEnabled) {
            startCountdown(accountBalance.cashActiveTime)
        }
    }

    @SuppressLint("SetTextI18n")
    private fun updateFirstRechargeInfo(rechargeAmount: RechargeAmount?) {
        selectedAmount = rechargeAmount
        if (!cashEnabled) {
            return
        }
        val amount = rechargeAmount?.amount ?: 0L
        val cashback = rechargeAmount?.cashback ?: 0
        val instantCash = rechargeAmount?.instantCash ?: 0
        val addAmount = cashback / 100f * amount
        val instantAmount = instantCash / 100f * amount
        val totalAmount = amount + addAmount + instantAmount
        tvFirstTotalAmount.text = totalAmount.formatNumber().prependCurrency()
        tvFirstAddCash.text = amount.formatNumber().prependCurrency()
        tvFirstCashBack.text = addAmount.formatNumber().prependCurrency()
        tvFirstInstantCash.text = instantAmount.formatNumber().prependCurrency()

        tvFirstCashBackTips.text = String.format(getString(R.string.recharge_first_cash_back), cashback)
        tvFirstInstantCashTips.text = String.format(getString(R.string.recharge_first_instant_cash), instantCash)
    }

    /**
     * Turns each preset value into a RechargeAmount using the current cashEnabled, narrows the
     * grid's end margin when the bonus panel shows, reloads the adapter and picks a starting
     * selection.
     */
    private fun applyRechargeOption(rechargeOption: CashbackInfo) {
        this.rechargeOption = rechargeOption
        rechargeAmounts = rechargeOption.selectBtnArr.orEmpty().map { amount ->
            rechargeOption.toRechargeAmount(amount.toLong(), cashEnabled)
        }
        val lp = rechargeOptionsGrid.layoutParams as ViewGroup.MarginLayoutParams
        lp.setMarginEnd(context.dpToPx(if (cashEnabled) 12.5f else 16.5f))
        rechargeOptionsGrid.layoutParams = lp

        firstContainer.visibility = if (cashEnabled) View.VISIBLE else View.GONE
        rechargeOptionsAdapter.setCashEnabled(cashEnabled)
        // The old selection is cleared before the refresh so the adapter holds no entry from the
        // previous list.
        if (!rechargeOptionsAdapter.isRecyclerAdapterEmpty()) {
            rechargeOptionsAdapter.selectAmount(null)
        }
        rechargeOptionsAdapter.refresh(rechargeAmounts)
        // The preset flagged as selected wins, otherwise the first one; the bonus panel and
        // selectedAmount follow that choice, while the typed field is left unchanged.
        val selectedAmount = rechargeAmounts?.find { it.selected } ?: rechargeAmounts?.firstOrNull()
        rechargeOptionsAdapter.selectAmount(selectedAmount)
        updateFirstRechargeInfo(selectedAmount)
        if (cashEnabled) {
            // A missing balance starts the countdown from 0.
            startCountdown(accountBalance?.cashActiveTime ?: 0L)
        }
    }
}
