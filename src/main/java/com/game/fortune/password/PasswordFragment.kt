/*
 * Drives a screen for resetting or recovering a password by phone number, SMS code and new
 * password. The mode in passwordType and the SMS scene in verifyScene are read from saved state.
 * Together they choose the title, whether the phone field is prefilled and locked, and what
 * happens after success. Clicks are checked locally and then turned into actions dispatched to the
 * view model. Results come back as effects through observeStates, which starts the resend
 * countdown, fills the phone field or closes the flow.
 */
package com.game.fortune.password

import android.os.Bundle
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.game.common.AppsFlyerHelper
import com.game.common.base.BaseMVIFragment
import com.game.common.config.Config
import com.game.common.extension.countDownFlow
import com.game.common.extension.hideKeyboard
import com.game.common.extension.showToast
import com.game.common.mvi.observeEvent
import com.game.common.utils.NetworkMonitor
import com.game.fortune.DataHolder
import com.game.fortune.R
import com.game.fortune.utils.isValidPassword
import com.game.fortune.utils.isValidPhone
import com.game.fortune.verify.CaptchaType
import com.game.fortune.verify.VerifyViewModel
import com.gyf.immersionbar.ImmersionBar
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.launchIn
import unnamed.LoginState
import unnamed.gone
import unnamed.SoundEffects
import unnamed.ViewClickUtils
import unnamed.throttleClick

class PasswordFragment : BaseMVIFragment<PasswordViewModel>(), View.OnClickListener {

    // 获取View
    private lateinit var phoneNumberInput: EditText
    private lateinit var passwordInput: EditText
    private lateinit var smsCodeInput: EditText
    private lateinit var smsActionButton: TextView
    private lateinit var submitButton: TextView
    private lateinit var phoneClearIcon: ImageView
    private lateinit var passwordStateIcon: ImageView

    // 是否显示密码
    private var passwordVisible = false

    // 倒计时任务
    private var countdownJob: Job? = null

    // 验证短信场景
    private var verifyScene: Int = CaptchaType.UNKNOWN

    // 密码场景
    private var passwordType: Int = PasswordAction.PASSWORD_FORGOT

    /**
     * Derives verifyScene only here, from the restored mode: PASSWORD_RESET maps to
     * RESET_PASSWORD, and every other value maps to FORGET_PASSWORD.
     */
    override fun onRestoreState(savedInstanceState: Bundle) {
        super.onRestoreState(savedInstanceState)
        passwordType = savedInstanceState.getInt("com.fortune.extra.password_type", PasswordAction.PASSWORD_FORGOT)
        verifyScene = if (passwordType == PasswordAction.PASSWORD_RESET) CaptchaType.RESET_PASSWORD else CaptchaType.FORGET_PASSWORD
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ImmersionBar.with(requireActivity()).statusBarDarkFont(true).init()
    }

    /**
     * The countdown runs in the fragment's lifecycleScope, which outlives the view, so it is
     * cancelled here; otherwise its callbacks would keep writing to smsActionButton after the view
     * is gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        activity?.let {
            it.hideKeyboard()
        }
        countdownJob?.cancel()
    }

    override fun observeStates() {
        super.observeStates()

        // Handles three effect types and ignores all others. An SMS success focuses the code field
        // and starts the resend timer. A payment-security result locks in the phone number. A
        // password success either reopens login (reset mode) or finishes the activity (forgot
        // mode).
        viewModel.stateFlow.observeEvent(lifecycleOwner) { effect ->
            if (effect is VerifyViewModel.VerifyState.SendSmsSuccess) {
                smsCodeInput.requestFocus()
                ViewClickUtils.showSoftInput(smsCodeInput)
                // 显示成功短信提示
                showToast(context, getString(R.string.login_sms_code_sent))
                // 启动发送短信cd
                startCountdown()
            } else if (effect is PasswordViewModel.PasswordEffect.UpdatePaymentSecurity) {
                // Stores the queried payment security, then reads the phone number back from
                // DataHolder to fill and lock the field.
                DataHolder.paymentSecurity = effect.paymentSecurity
                // The phone number is read from DataHolder again rather than from the effect, so
                // if it is still empty the field stays editable.
                showPhoneNumber(DataHolder.phoneNumber)
            } else if (effect is PasswordViewModel.PasswordEffect.PasswordSuccessEffect) {
                showToast(context, getString(R.string.operation_success))
                if (passwordType == PasswordAction.PASSWORD_RESET) {
                    AppsFlyerHelper.logEvent("password_reset")
                    LoginState.openLogin(requireActivity(), true, true)
                } else {
                    AppsFlyerHelper.logEvent("password_forgot")
                    activity?.finish()
                }
            }
        }
    }

    /**
     * Cancels any earlier countdown first, so repeated sends never run two timers against the same
     * button.
     */
    private fun startCountdown() {
        countdownJob?.cancel()
        // Counts 60000 ms in 1000 ms steps. One lambda disables the button and shows 60, and the
        // tick lambda shows whole seconds left, e.g. 59000 ms gives 59. The last lambda enables
        // the button again with its normal label.
        countdownJob = 60000L.countDownFlow(
            1000L,
            { millis ->
                if (millis > 0L) {
                    smsActionButton.text = String.format(
                        getString(R.string.count_down),
                        millis / 1000L
                    )
                }
            },
            {
                smsActionButton.isEnabled = false
                smsActionButton.text = String.format(
                    getString(R.string.count_down),
                    60L
                )
            },
            {
                smsActionButton.isEnabled = true
                smsActionButton.text = getString(R.string.login_sms_code)
            }
        ).launchIn(lifecycleScope)
    }

    /**
     * Swaps both the icon and the transformation method from passwordVisible, so the two always
     * agree. HideReturnsTransformationMethod shows plain text, while PasswordTransformationMethod
     * masks it.
     */
    private fun updatePasswordVisibility() {
        if (passwordVisible) {
            passwordStateIcon.setImageResource(R.drawable.ic_password_visible)
            passwordInput.transformationMethod = HideReturnsTransformationMethod.getInstance()
        } else {
            passwordStateIcon.setImageResource(R.drawable.ic_password_invisible)
            passwordInput.transformationMethod = PasswordTransformationMethod.getInstance()
        }
        // 保持输入框光标在最后
        if (passwordInput.isFocused) {
            passwordInput.setSelection(passwordInput.length())
        }
    }

    /**
     * Null or empty input returns early and leaves the field editable. Otherwise the field is
     * disabled, and the clear icon is hidden so the filled number cannot be wiped.
     */
    private fun showPhoneNumber(phoneNumber: String?) {
        if (phoneNumber.isNullOrEmpty()) {
            return
        }
        phoneNumberInput.isEnabled = false
        phoneNumberInput.isFocusableInTouchMode = false
        phoneNumberInput.setText(phoneNumber)
        phoneClearIcon.gone()
    }

    /**
     * The title is set only for the two known modes; any other passwordType keeps the layout's
     * default title.
     */
    override fun initViews(rootView: View) {
        val titleView = findView(R.id.password_action_title) as TextView
        when (passwordType) {
            PasswordAction.PASSWORD_RESET -> titleView.text = getString(R.string.password_action_reset)
            PasswordAction.PASSWORD_FORGOT -> titleView.text = getString(R.string.password_action_forget)
        }

        phoneNumberInput = findView(R.id.password_phone_input) as EditText
        passwordInput = findView(R.id.password_password_input) as EditText
        smsCodeInput = findView(R.id.password_sms_input) as EditText
        smsActionButton = findView(R.id.password_sms_action) as TextView
        submitButton = findView(R.id.password_action_submit) as TextView
        phoneClearIcon = findView(R.id.password_phone_clear) as ImageView
        passwordStateIcon = findView(R.id.password_password_state) as ImageView

        phoneClearIcon.setOnClickListener(this)
        smsActionButton.setOnClickListener(this)
        submitButton.setOnClickListener(this)

        findView<View>(R.id.password_action_close).setOnClickListener(this)
        // This id is the same view as passwordStateIcon, so tapping the eye icon toggles
        // visibility in onClick.
        findView<View>(R.id.password_password_state).setOnClickListener(this)
    }

    /**
     * Only reset mode prefills the phone. A cached number is shown at once. Without one, a
     * payment-security query is dispatched, and its UpdatePaymentSecurity effect fills the field
     * later. Forgot mode leaves the phone field for the user to type.
     */
    override fun loadData() {
        if (passwordType == PasswordAction.PASSWORD_RESET) {
            val phoneNumber = DataHolder.phoneNumber
            if (phoneNumber.isNullOrEmpty()) {
                viewModel.dispatch(PasswordViewModel.PasswordAction.QueryPaymentSecurityAction)
            } else {
                showPhoneNumber(DataHolder.phoneNumber)
            }
        }
    }

    /**
     * Each branch returns after handling its view id, so exactly one action runs per click.
     */
    override fun onClick(v: View) {
        v.throttleClick {
            // The button sound plays only when isRsEnabled is false in Config.
            if (!Config.getInstance().isRsEnabled) {
                SoundEffects.onButtonClick()
            }

            if (v.id == R.id.password_action_close) {
                activity?.finish()
                return@throttleClick
            }

            if (v.id == R.id.password_phone_clear) {
                // Clearing only empties the text; it does not re-enable a field locked by
                // showPhoneNumber.
                phoneNumberInput.setText(null)
                return@throttleClick
            }

            if (v.id == R.id.password_password_state) {
                passwordVisible = !this.passwordVisible
                updatePasswordVisibility()
                return@throttleClick
            }

            if (v.id == R.id.password_sms_action) {
                // Only the SMS request checks connectivity before anything else; submit does not.
                if (!NetworkMonitor.getInstance().isConnected) {
                    uiManager.showToast(getString(R.string.status_network_error))
                    return@throttleClick
                }

                // The phone is trimmed before checking, so input of only spaces counts as empty
                // and shows the empty message, not the format message.
                val phoneNumber = phoneNumberInput.text?.toString()?.trim()
                if (phoneNumber.isNullOrEmpty()) {
                    showToast(context, getString(R.string.input_phone_empty))
                    return@throttleClick
                }
                if (!phoneNumber.isValidPhone()) {
                    showToast(context, getString(R.string.input_phone_check))
                    return@throttleClick
                }

                // 隐藏软件盘
                activity?.let { it.hideKeyboard() }

                // 由获取短信验证码
                viewModel.dispatch(VerifyViewModel.VerifyAction.SendSmsCode(phoneNumber, verifyScene))
                return@throttleClick
            }

            if (v.id == R.id.password_action_submit) {
                // Checks run in field order: phone empty, phone format, password empty, password
                // format, then SMS code empty. Only the first failure is shown. The SMS code is
                // checked for presence only, not format.
                val phoneNumber = phoneNumberInput.text?.toString()?.trim()
                if (phoneNumber.isNullOrEmpty()) {
                    showToast(context, getString(R.string.input_phone_empty))
                    return@throttleClick
                }
                if (!phoneNumber.isValidPhone()) {
                    showToast(context, getString(R.string.input_phone_check))
                    return@throttleClick
                }
                val password = passwordInput.text?.toString()?.trim()
                if (password.isNullOrEmpty()) {
                    showToast(context, getString(R.string.input_password_empty))
                    return@throttleClick
                }
                if (!password.isValidPassword()) {
                    showToast(context, getString(R.string.input_password_check))
                    return@throttleClick
                }
                val smsCode = smsCodeInput.text?.toString()?.trim()
                if (smsCode.isNullOrEmpty()) {
                    showToast(context, getString(R.string.input_sms_empty))
                    return@throttleClick
                }

                // 隐藏软件盘
                activity?.let { it.hideKeyboard() }

                // passwordType goes with the request, so the view model gets the same mode that
                // later decides the success path in observeStates.
                viewModel.dispatch(
                    PasswordViewModel.PasswordAction.SubmitPasswordAction(
                        passwordType,
                        phoneNumber,
                        password,
                        smsCode
                    )
                )
                return@throttleClick
            }
        }
    }


    /**
     * Supplies the layout whose ids initViews looks up; each id must exist in it, or the casts
     * there fail.
     */
    override fun getContentLayoutId(): Int {
        return R.layout.fragment_password
    }

}
