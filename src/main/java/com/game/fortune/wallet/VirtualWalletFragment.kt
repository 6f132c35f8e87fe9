/*
 * Shows a form for adding or editing a virtual wallet account that the user submits through
 * VirtualWalletViewModel. Wallet types from DataHolder.appConfig fill the spinner, and a
 * VirtualWallet restored from the bundle prefills the fields. loadData asks the view model for
 * payment security data, and its state stores that data in DataHolder and locks the holder field
 * to the returned real name. The submit click checks each field in turn, then sends
 * SubmitVirtualWallet. The SubmitSuccess state broadcasts an account update, logs an event and
 * finishes the host activity.
 */
package com.game.fortune.wallet

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.os.BundleCompat
import com.game.common.AppsFlyerHelper
import com.game.common.base.BaseMVIFragment
import com.game.common.extension.hideKeyboard
import com.game.common.extension.showToast
import com.game.common.mvi.observeEvent
import com.game.common.utils.NetworkMonitor
import com.game.common.widget.CustomDialog
import com.game.fortune.DataHolder
import com.game.fortune.R
import com.game.fortune.utils.isValidEmail
import com.game.fortune.utils.isValid03Phone
import com.jeremyliao.liveeventbus.LiveEventBus
import com.skydoves.powerspinner.DefaultSpinnerAdapter
import com.skydoves.powerspinner.PowerSpinnerView
import kotlin.math.max
import unnamed.AppConfig
import unnamed.VirtualWallet
import unnamed.setUnderlined
import unnamed.throttleClick

class VirtualWalletFragment : BaseMVIFragment<VirtualWalletViewModel>(),
    View.OnClickListener {

    /**
     * mode is MODE_ADD when the restored wallet has no account and MODE_MODIFY otherwise; it only
     * picks the event name logged on success.
     */
    companion object {
        private const val MODE_ADD = 5
        private const val MODE_MODIFY = 6
    }

    /** 钱包类型 spinner */
    private lateinit var spinnerType: PowerSpinnerView

    /** 账号输入框 */
    private lateinit var accountInput: EditText

    /** 确认账号输入框 */
    private lateinit var accountConfirmInput: EditText

    /** 持卡人姓名输入框 */
    private lateinit var holderInput: EditText

    /** 邮箱输入框（仅本地部分，不含后缀） */
    private lateinit var emailInput: EditText

    /**
     * Stays 0 if onRestoreState never runs; 0 is not MODE_ADD, so a success in that case logs
     * bank_modify.
     */
    private var mode = 0
    private var accountInfo: VirtualWallet? = null

    /** 当前选中的钱包类型 */
    private var selectedWalletType: AppConfig.WalletType? = null

    /** 后台下发的钱包类型列表（含可用状态） */
    private var walletTypes: List<AppConfig.WalletType>? = null

    /** 邮箱后缀：输入框只维护前缀，提交前自动追加 */
    private val emailSuffix: String by lazy { getString(R.string.google_email_suffix) }

    override fun onRestoreState(bundle: Bundle) {
        super.onRestoreState(bundle)
        // A missing entry under this key leaves accountInfo null, so mode becomes MODE_ADD and
        // initViews prefills nothing.
        accountInfo = BundleCompat.getParcelable(bundle, "com.fortune.extra.virtual_wallet", VirtualWallet::class.java)
        mode = if (accountInfo?.account.isNullOrEmpty()) MODE_ADD else MODE_MODIFY
    }

    override fun observeStates() {
        super.observeStates()
        observeEvent(viewModel.state, lifecycleOwner) { state ->
            when (state) {
                is VirtualWalletViewModel.VirtualWalletState.UpdatePaymentSecurity -> {
                    // fillField returns early on a null or empty crealname, so the holder field
                    // then stays editable.
                    DataHolder.paymentSecurity = state.paymentSecurity
                    fillField(holderInput, state.paymentSecurity.crealname)
                }

                is VirtualWalletViewModel.VirtualWalletState.SubmitSuccess -> {
                    // 提交成功后广播账户信息变更事件
                    LiveEventBus.get<Any>("com.fortune.action.update_account_info").post("")

                    // Relies on mode set in onRestoreState, e.g. a restored wallet with a
                    // non-empty account logs bank_modify.
                    val eventName = if (mode == MODE_ADD) "bank_add" else "bank_modify"
                    AppsFlyerHelper.logEvent(eventName)
                    // Finishing the activity ends the form, so the fields are never reset after a
                    // submit.
                    activity?.finish()
                }

                else -> {}
            }
        }
    }

    override fun getContentLayoutId(): Int = R.layout.fragment_virtual_wallet

    override fun initViews(rootView: View) {
        // Must be read before the spinner is built: the items are the walletType strings in the
        // same order, so a spinner index maps straight back into this list in selectWalletType.
        walletTypes = DataHolder.appConfig.withdraw_wallet_types
        accountInput = findView(R.id.virtual_wallet_account) as EditText
        accountConfirmInput = findView(R.id.virtual_wallet_account2) as EditText
        holderInput = findView(R.id.virtual_wallet_holder) as EditText
        emailInput = findView(R.id.virtual_wallet_email) as EditText

        spinnerType = (findView(R.id.virtual_wallet_type) as PowerSpinnerView).apply {
            setSpinnerAdapter(DefaultSpinnerAdapter(this))
            setItems(walletTypes.orEmpty().map { it.walletType })
            setOnSpinnerOutsideTouchListener { _, _ -> dismiss() }
            setOnSpinnerItemSelectedListener<String> { _, _, newIndex, _ ->
                selectWalletType(newIndex)
            }
        }

        findView<View>(R.id.virtual_wallet_submit).setOnClickListener(this)

        (findView(R.id.virtual_wallet_tips) as TextView).setUnderlined()

        // 回填已有数据
        val account = accountInfo
        // Prefills only non-empty values; holderName goes through fillField, so it is also locked
        // against editing.
        if (account != null) {
            if (!account.account.isNullOrEmpty()) {
                accountInput.setText(account.account)
                accountConfirmInput.setText(account.account)
            }

            if (!account.holderName.isNullOrEmpty()) {
                fillField(holderInput, account.holderName)
            }

            // replace removes every occurrence of the suffix, so "ab" plus suffix shows as "ab",
            // and submit appends the suffix again.
            if (!account.email.isNullOrEmpty()) {
                // 去掉邮箱后缀，输入框仅展示前缀
                emailInput.setText(account.email.replace(emailSuffix, ""))
            }

            if (!account.walletType.isNullOrEmpty() && !walletTypes.isNullOrEmpty()) {
                val index = walletTypes.orEmpty()
                    .indexOfFirst { it.walletType.equals(account.walletType, ignoreCase = true) }
                // indexOfFirst gives -1 when no type matches ignoring case, and max turns that
                // into 0, selecting the first type; the selection goes through the item-selected
                // listener, so selectWalletType runs and may show the unavailable dialog.
                spinnerType.selectItemByIndex(max(0, index))
            }
        }
    }

    override fun loadData() {
        // Without a connection no query is sent here, so the holder field is not locked.
        if (NetworkMonitor.getInstance().isConnected()) {
            viewModel.handleAction(VirtualWalletViewModel.VirtualWalletAction.QueryPaymentSecurity)
        }
    }

    override fun onClick(v: View) {
        v.throttleClick {
            // The network check comes before any field check, so offline clicks only toast and
            // leave the keyboard as it is.
            if (!NetworkMonitor.getInstance().isConnected()) {
                uiManager.showToast(getString(R.string.status_network_error))
                return@throttleClick
            }
            activity?.hideKeyboard()

            if (v.id == R.id.virtual_wallet_submit) {
                if (selectedWalletType == null) {
                    showDialog(getString(R.string.wallet_type_empty_tips))
                    return@throttleClick
                }

                // Needed because selectWalletType keeps an unavailable type selected and only
                // warns.
                if (!selectedWalletType!!.isAvailable()) {
                    showDialog(getString(R.string.wallet_type_unavailable_tips))
                    return@throttleClick
                }

                // 钱包账号
                val account = accountInput.text?.trim()?.toString()
                // Checked after trimming, so input of only spaces counts as empty.
                if (account.isNullOrEmpty()) {
                    context.showToast(getString(R.string.virtual_wallet_account_empty))
                    return@throttleClick
                } else if (!account.isValid03Phone()) {
                    context.showToast(getString(R.string.input_wallet_account_check))
                    return@throttleClick
                }

                // 确认账号
                val confirmAccount = accountConfirmInput.text?.trim()?.toString()
                if (confirmAccount.isNullOrEmpty()) {
                    context.showToast(getString(R.string.virtual_wallet_account2_empty))
                    return@throttleClick
                } else if (account != confirmAccount) {
                    context.showToast(getString(R.string.virtual_wallet_account_compare))
                    return@throttleClick
                }

                val holder = holderInput.text?.trim()?.toString()
                if (holder.isNullOrEmpty()) {
                    context.showToast(getString(R.string.input_holder_name_empty))
                    return@throttleClick
                } else if (holder.length < 5) {
                    context.showToast(getString(R.string.input_holder_name_check))
                    return@throttleClick
                }

                // 邮箱：缺少后缀时自动拼接
                val email = emailInput.text?.trim()?.toString()
                // An empty value toasts and leaves the click lambda, a value already ending with
                // the suffix is kept, and any other value gets the suffix, e.g. "ab" becomes "ab"
                // plus suffix; the validity check then runs on that full address.
                val fullEmail = if (email.isNullOrEmpty()) {
                    context.showToast(getString(R.string.input_email_empty))
                    return@throttleClick
                } else if (email.endsWith(emailSuffix)) {
                    email
                } else {
                    email + emailSuffix
                }
                if (!fullEmail.isValidEmail()) {
                    context.showToast(getString(R.string.input_email_check))
                    return@throttleClick
                }

                // The wallet type is non-null here after the checks above, and the account and
                // holder are the trimmed values.
                viewModel.handleAction(
                    VirtualWalletViewModel.VirtualWalletAction.SubmitVirtualWallet(
                        selectedWalletType?.walletType,
                        account,
                        holder,
                        fullEmail
                    )
                )
            }
        }
    }

    /**
     * 切换钱包类型：不可用类型立即弹窗提示，提交按钮处也做二次校验。
     */
    private fun selectWalletType(index: Int) {
        // The index comes from a spinner built from walletTypes, so positions match; the type is
        // stored even when unavailable, leaving submit to block it.
        selectedWalletType = walletTypes?.get(index)
        if (selectedWalletType?.isAvailable() != true) {
            showDialog(getString(R.string.wallet_type_unavailable_tips))
        }
    }

    /**
     * 将字段填入内容并设为不可编辑
     *
     * 1. [EditText.setEnabled] 关闭可编辑态
     * 2. [EditText.setFocusableInTouchMode] 关闭触摸获焦
     * 3. [changeColor] 为 true 时把文字设为灰色
     */
    private fun fillField(editText: EditText, value: String?, changeColor: Boolean = false) {
        if (value.isNullOrEmpty()) return
        // Turning off both the enabled state and touch focus keeps the user from changing a value
        // that came from the server or the restored wallet.
        editText.isEnabled = false
        editText.isFocusableInTouchMode = false
        editText.setText(value)
        if (changeColor) {
            editText.setTextColor(Color.parseColor("#55657e"))
        }
    }

    private fun showDialog(tips: String?) {
        // A null or empty message shows no dialog.
        if (tips.isNullOrEmpty()) return
        CustomDialog.createBuilder(context).setMessage(tips)
            .setPositiveButton(getString(R.string.action_ok), null)
            .create()
            .show()
    }
}
