/*
 * Drives a withdrawal screen that shows the cashable balance, lets the user pick or type an
 * amount, and submits a withdrawal after checking the bound mobile number, the wallet account's
 * review state and the amount limits. loadData asks the view model for account info and balance,
 * and the states it emits feed the status label and the balance section. The balance handler also
 * derives the minimum amount, the fee rate and the preset options from DataHolder.appConfig.
 * Preset picks and typed text both pass through the input field's TextWatcher, which alone sets
 * withdrawAmount, and a finished withdrawal refreshes the balance and opens the withdrawal
 * records.
 */
package com.game.fortune.withdrawal

import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.RecyclerView
import com.game.common.AppsFlyerHelper
import com.game.common.base.BaseMVIFragment
import com.game.common.extension.prependCurrency
import com.game.common.extension.formatNumber
import com.game.common.extension.hideKeyboard
import com.game.common.extension.showToast
import com.game.common.mvi.observeEvent
import com.game.common.utils.NetworkMonitor
import com.game.common.widget.CustomDialog
import com.game.fortune.DataHolder
import com.game.fortune.R
import com.game.fortune.container.ContainerActivity
import com.game.fortune.container.ContainerTranslucentActivity
import com.game.fortune.profile.BindMobileFragment
import com.game.fortune.records.CashType
import com.jeremyliao.liveeventbus.LiveEventBus
import unnamed.AccountBalance
import unnamed.AppConfig
import unnamed.BackgroundTaskLauncher
import unnamed.VirtualWallet
import unnamed.WithdrawAmountAdapter
import unnamed.WithdrawItem
import unnamed.throttleClick
import unnamed.setUnderlined

class WithdrawalFragment : BaseMVIFragment<WithdrawalViewModel>(), View.OnClickListener {
    private lateinit var tvBalance: TextView
    private lateinit var edtInputAmount: EditText
    private lateinit var tvInputError: TextView
    private lateinit var tvFeeRate: TextView
    private lateinit var tvAccountStatus: TextView

    /**
     * Stays 0 until a balance arrives; showAccountBalance then picks it from the app config
     * depending on whether the balance shows any fill.
     */
    private var minWithdrawMoney = 0
    /**
     * Stays 0f until a balance arrives; it is a fraction, shown on screen multiplied by 100 and
     * passed unchanged to the confirmation dialog.
     */
    private var feeRate = 0f

    private var accountInfo: VirtualWallet? = null
    private var accountBalance: AccountBalance? = null
    /**
     * Written only through applyWithdrawAmount from the TextWatcher, so it is null whenever the
     * input is empty.
     */
    private var withdrawAmount: WithdrawItem? = null

    /**
     * Starts empty and is filled by showAccountBalance with the preset options for the current
     * fill status.
     */
    private val amountAdapter: WithdrawAmountAdapter by lazy { WithdrawAmountAdapter(emptyList()) }

    /**
     * Registered as a field initializer because the Activity Result API requires registration
     * before the fragment is created; results come back from the bind-mobile screen.
     */
    private val activityLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        onBindMobileResult(it)
    }

    override fun getContentLayoutId(): Int = R.layout.fragment_withdrawal

    override fun getContentView(): View = findViewById(R.id.withdrawal_content)

    // After a mobile number has been bound, store it and continue with the account flow.
    private fun onBindMobileResult(result: ActivityResult) {
        // The mobile is stored before the click below, so the replayed click passes the
        // bind-mobile check instead of showing the same prompt again.
        val mobile = result.data?.getStringExtra("com.fortune.extra.mobile")
        if (!mobile.isNullOrEmpty()) {
            DataHolder.userInfo?.cmobileno = mobile
            LiveEventBus.get<Any>("com.fortune.action.update_user_info").post(null)
            findViewById<View>(R.id.withdraw_account_container).performClick()
        }
    }

    private fun onInitAppConfig(appConfig: AppConfig) {
        DataHolder.updateAppConfig(appConfig)
        // Re-runs the balance logic with the new config so the minimum, fee rate and options
        // follow it; if no balance has arrived yet, the later balance state does this instead.
        accountBalance?.let { showAccountBalance(it) }
    }

    private fun onAccountInfoUpdated(any: Any?) {
        viewModel.dispatch(WithdrawalViewModel.Action.QueryAccountInfoAction)
    }

    private fun showWithdrawAmount(item: WithdrawItem?) {
        // A null item gives empty text. Setting the text fires the TextWatcher, which maps it back
        // to an adapter item and records it as withdrawAmount.
        edtInputAmount.setText(item?.amount?.toString())
        edtInputAmount.setSelection(edtInputAmount.length())
    }

    override fun initEvents() {
        super.initEvents()
        LiveEventBus.get<AppConfig>("com.fortune.action.init_app_config")
            .observe(viewLifecycleOwner) { onInitAppConfig(it) }
        LiveEventBus.get<Any>("com.fortune.action.update_account_info")
            .observe(viewLifecycleOwner) { onAccountInfoUpdated(it) }
    }

    override fun observeStates() {
        super.observeStates()
        viewModel.state.observeEvent(viewLifecycleOwner) {
            when (it) {
                is WithdrawalViewModel.State.UpdateAccountInfoState -> {
                    // Loading ends when account info arrives; the balance reply does not switch
                    // the screen to its content.
                    uiManager.showContent()
                    accountInfo = it.accountInfo
                    updateAccountStatus()
                }

                is WithdrawalViewModel.State.UpdateAccountBalanceState -> {
                    showAccountBalance(it.accountBalance)
                }

                is WithdrawalViewModel.State.DoneState -> {
                    // Re-querying the balance clears the input through showAccountBalance. The
                    // event below reads withdrawAmount before that reply comes back.
                    viewModel.dispatch(WithdrawalViewModel.Action.QueryAccountBalanceAction)
                    AppsFlyerHelper.logEvent(
                        "submitwithdraw",
                        mapOf("amount" to withdrawAmount?.amount)
                    )
                    ContainerActivity.startCashRecords(context, CashType.WITHDRAWAL)
                }
            }
        }
    }

    override fun initViews(rootView: View) {
        AppsFlyerHelper.logEvent("openwithdraw")

        tvBalance = findViewById(R.id.withdraw_winnings_balance) as TextView
        edtInputAmount = findViewById(R.id.withdraw_input_amount) as EditText
        tvInputError = findViewById(R.id.withdraw_input_error) as TextView
        tvFeeRate = findViewById(R.id.withdraw_commission) as TextView
        tvAccountStatus = findViewById(R.id.withdraw_account_status) as TextView

        edtInputAmount.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The text is smaller while the field is empty.
                edtInputAmount.setTextSize(if (s.isNullOrEmpty()) 12f else 21f)
                if (s.isNullOrEmpty()) {
                    amountAdapter.setSelectedItem(null)
                    applyWithdrawAmount(null)
                } else {
                    // Text that is not a whole number, or too long for a Long, becomes 0, which
                    // submit rejects with the empty-amount toast.
                    val amount = s.toString().toLongOrNull() ?: 0L
                    // Reuse a preset option when the typed amount matches one.
                    val item = amountAdapter.datas?.find { it.amount == amount } ?: WithdrawItem(amount)
                    amountAdapter.setSelectedItem(item)
                    applyWithdrawAmount(item)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
        })

        amountAdapter.setSelectionListener { showWithdrawAmount(it) }
        (findViewById(R.id.withdraw_options_grid) as RecyclerView).adapter = amountAdapter
        (findViewById(R.id.withdraw_tips) as TextView).setUnderlined()

        findViewById<View>(R.id.withdraw_account_container).setOnClickListener(this)
        findViewById<View>(R.id.withdraw_submit).setOnClickListener(this)
    }

    override fun loadData() {
        // Without a connection nothing is queried and only the network error view is shown.
        if (NetworkMonitor.getInstance().isConnected()) {
            uiManager.showLoading()
            // App config is fetched only when it is still empty; when it arrives, the
            // init_app_config event reapplies the balance limits.
            if (DataHolder.appConfig.isEmpty()) {
                BackgroundTaskLauncher.queryAppConfig()
            }
            viewModel.dispatch(WithdrawalViewModel.Action.QueryAccountInfoAction)
            viewModel.dispatch(WithdrawalViewModel.Action.QueryAccountBalanceAction)
        } else {
            uiManager.showNetworkError()
        }
    }

    override fun onClick(v: View) {
        v.throttleClick {
            when (v.id) {
                R.id.withdraw_account_container -> {
                    // Both click targets first require a bound mobile number; confirming the
                    // prompt opens the bind screen, whose result replays this click.
                    val mobile = DataHolder.userInfo?.cmobileno
                    if (mobile.isNullOrEmpty()) {
                        showTipsDialog(getString(R.string.withdraw_account_bind_mobile_tips)) {
                            activityLauncher.launch(
                                ContainerTranslucentActivity.buildIntent(
                                    context,
                                    null,
                                    BindMobileFragment::class.java
                                )
                            )
                        }
                        return@throttleClick
                    }

                    when {
                        accountInfo?.underReview() == true -> showTipsDialog(
                            getString(R.string.withdraw_account_review_ongoing)
                        )

                        accountInfo?.disallowModify() == true -> showTipsDialog(
                            getString(R.string.withdraw_account_cannot_modify)
                        )

                        accountInfo?.reviewFailed() == true -> showTipsDialog(
                            getString(R.string.withdraw_account_review_failed)
                        ) { navigateToAccount() }

                        else -> navigateToAccount()
                    }
                }

                R.id.withdraw_submit -> {
                    val mobile = DataHolder.userInfo?.cmobileno
                    if (mobile.isNullOrEmpty()) {
                        showTipsDialog(getString(R.string.withdraw_account_bind_mobile_tips)) {
                            activityLauncher.launch(
                                ContainerTranslucentActivity.buildIntent(
                                    context,
                                    null,
                                    BindMobileFragment::class.java
                                )
                            )
                        }
                        return@throttleClick
                    }
                    when {
                        // When a review is in progress, confirming only re-queries the account
                        // info so the status can refresh.
                        accountInfo?.underReview() == true -> showTipsDialog(
                            getString(R.string.withdraw_account_review_ongoing)
                        ) {
                            viewModel.dispatch(WithdrawalViewModel.Action.QueryAccountInfoAction)
                        }

                        accountInfo?.reviewFailed() == true -> showTipsDialog(
                            getString(R.string.withdraw_account_review_failed)
                        ) {
                            navigateToAccount()
                        }

                        // A null accountInfo also lands here, since hasBound() != true holds when
                        // the call is skipped.
                        accountInfo?.hasBound() != true -> showTipsDialog(
                            getString(R.string.withdraw_account_bind_account_tips)
                        ) {
                            navigateToAccount()
                        }

                        else -> {
                            // A null withdrawAmount (empty input) falls through to the
                            // empty-amount toast after the let.
                            withdrawAmount?.let {
                                when {
                                    it.amount == 0L -> {
                                        context.showToast(getString(R.string.amount_empty_tips))
                                        return@throttleClick
                                    }

                                    // Example: with a minimum of 100, an amount of 50 shows the
                                    // minimum toast with 100 formatted with the currency.
                                    it.amount < minWithdrawMoney -> {
                                        context.showToast(
                                            String.format(
                                                getString(R.string.withdraw_amount_minimum),
                                                minWithdrawMoney.formatNumber().prependCurrency()
                                            )
                                        )
                                        return@throttleClick
                                    }

                                    // With no balance loaded the limit is 0.0, so any positive
                                    // amount shows the maximum toast; with 300.0 cashable, 500 is
                                    // rejected.
                                    it.amount > (accountBalance?.icancashmoney ?: 0.0) -> {
                                        context.showToast(getString(R.string.withdraw_amount_maximum))
                                        return@throttleClick
                                    }
                                }

                                activity?.hideKeyboard()
                                // The dialog gets the amount and fee rate; the value its consumer
                                // receives is what goes into WithdrawAction, and the DoneState
                                // that follows refreshes the screen.
                                WithdrawAmountDialog(context)
                                    .setDrawAmount(it.amount)
                                    .setFeeRate(feeRate)
                                    .setConsumer {
                                        viewModel.dispatch(
                                            WithdrawalViewModel.Action.WithdrawAction(
                                                it
                                            )
                                        )
                                    }
                                    .show()
                            } ?: context.showToast(getString(R.string.amount_empty_tips))
                        }
                    }
                }
            }
        }
    }

    // Without a message the action runs at once; otherwise it runs on confirmation.
    private fun showTipsDialog(message: CharSequence?, block: () -> Unit = {}) {
        // An empty string counts as no message, just like null.
        if (message.isNullOrEmpty()) {
            block()
            return
        }

        CustomDialog.createBuilder(context)
            .setMessage(message)
            .setPositiveButton(getString(R.string.action_yes)) { block() }
            .create()
            .show()
    }

    private fun showAccountBalance(balance: AccountBalance?) {
        // A null balance is ignored, so earlier values and limits stay as they were.
        if (balance == null) {
            return
        }
        accountBalance = balance
        // Also stored globally in DataHolder so other code can read the latest balance.
        DataHolder.accountBalance = balance
        // Clearing the field fires the TextWatcher with empty text, which removes the selection
        // and sets withdrawAmount to null, so a stale amount never survives a balance change.
        edtInputAmount.setText(null)
        tvBalance.text = balance.icancashmoney.formatNumber().prependCurrency()

        val appConfig = DataHolder.appConfig
        // A null ifill counts as 0.0, so such a balance uses the no-fill minimum and option list.
        val hasFilled = (balance.ifill ?: 0.0) > 0
        // Example: itodayAlreayWithdraw of 0 selects withdraw_rate_fee, and any other count
        // selects withdraw_rate_fee_1.
        val hasNoWithdrawBefore = balance.itodayAlreayWithdraw == 0
        minWithdrawMoney = if (hasFilled) {
            appConfig.withdraw_min_money
        } else {
            appConfig.withdraw_nofill_min_money
        }
        feeRate = if (hasNoWithdrawBefore) {
            appConfig.withdraw_rate_fee
        } else {
            appConfig.withdraw_rate_fee_1
        }
        // Example: a feeRate of 0.05 is shown as the formatted value of 5 in the commission text.
        tvFeeRate.text = String.format(
            getString(R.string.withdraw_commission),
            (feeRate * 100).formatNumber()
        )
        val withdrawOptions = if (hasFilled) {
            appConfig.withdraw_list_have_filled
        } else {
            appConfig.withdraw_list_no_filled
        }
        // Config values become WithdrawItems, which the TextWatcher matches by amount to reuse a
        // preset option.
        amountAdapter.refresh(
            withdrawOptions.map {
                WithdrawItem(it.toLong())
            }
        )
    }

    private fun updateAccountStatus() {
        // Uses the same priority as the click checks: review in progress, then review failed, then
        // bound, otherwise the prompt to add a wallet.
        when {
            accountInfo?.underReview() == true -> {
                tvAccountStatus.text = getString(R.string.withdraw_account_review_ongoing)
                tvAccountStatus.setTextColor(Color.parseColor("#e4a642"))
            }

            accountInfo?.reviewFailed() == true -> {
                tvAccountStatus.text = getString(R.string.withdraw_account_review_failed)
                tvAccountStatus.setTextColor(Color.parseColor("#de4d3f"))
            }

            accountInfo?.hasBound() == true -> {
                // Shows the account's displayInfo text only once the account reports it is bound.
                tvAccountStatus.text = accountInfo?.displayInfo
                tvAccountStatus.setTextColor(Color.parseColor("#6095ef"))
            }

            else -> {
                tvAccountStatus.text = getString(R.string.withdraw_virtual_wallet_add)
                tvAccountStatus.setTextColor(Color.parseColor("#005dfe"))
            }
        }
    }

    private fun applyWithdrawAmount(item: WithdrawItem?) {
        withdrawAmount = item
    }

    private fun navigateToAccount() {
        // Passes the current accountInfo, which may be null before the account query returns.
        ContainerActivity.startVirtualWallet(context, accountInfo)
    }

}
