/*
 * Collects a phone number, SMS code and password, checks them locally, then sends actions to the
 * view model and reacts to the events it emits on stateFlow. A successful SMS send focuses the
 * code field and starts a 60-second cooldown on the send button. A successful bind hands the
 * mobile number back to the calling activity as RESULT_OK and closes it. initViews must fill the
 * lateinit view fields before any click or event handler reads them. The running countdown is kept
 * in one job so a new send replaces it and onDestroyView stops it.
 */
package com.game.fortune.profile

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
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
import com.game.fortune.R
import com.game.fortune.utils.isValidPassword
import com.game.fortune.utils.isValidPhone
import com.game.fortune.verify.CaptchaType
import com.game.fortune.verify.VerifyViewModel
import com.gyf.immersionbar.ImmersionBar
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.launchIn
import unnamed.SoundEffects
import unnamed.throttleClick
import unnamed.ViewClickUtils

/**
 * Screen for binding a mobile phone number.
 */
class BindMobileFragment : BaseMVIFragment<ProfileViewModel>(), View.OnClickListener {

    /**
     * Set in initViews from the inflated layout; reading any of these earlier throws because they
     * are lateinit.
     */
    private lateinit var phoneInput: EditText
    private lateinit var smsInput: EditText
    private lateinit var passwordInput: EditText
    private lateinit var smsActionButton: TextView
    private lateinit var submitButton: TextView
    private lateinit var phoneClearIcon: ImageView
    private lateinit var passwordStateIcon: ImageView

    /**
     * Starts false, so the password begins masked; the state icon flips it and
     * applyPasswordVisibility then shows the new state.
     */
    private var passwordVisible = false
    /**
     * Holds the current cooldown so it can be cancelled; null until the first code is sent.
     */
    private var countdownJob: Job? = null

    override fun getContentLayoutId() = R.layout.fragment_bind_mobile

    // Set up the immersion status bar.
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        ImmersionBar.with(requireActivity())
            .statusBarDarkFont(true)
            .init()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        activity?.let { it.hideKeyboard() }
        // Stops the cooldown so later ticks do not write to the button of a destroyed view.
        countdownJob?.cancel()
    }

    /**
     * Only two event types are handled: SMS sent and mobile updated; any other event from
     * stateFlow is ignored here.
     */
    override fun initEvents() {
        super.initEvents()

        // Handle SMS send result or mobile bind result.
        observeEvent(viewModel.stateFlow, lifecycleOwner) { event ->
            when (event) {
                is VerifyViewModel.VerifyState.SendSmsSuccess -> {
                    smsInput.requestFocus()
                    ViewClickUtils.showSoftInput(smsInput)
                    showToast(context, getString(R.string.login_sms_code_sent))
                    startCountdown()
                }

                is ProfileViewModel.ProfileEvent.UpdateMobile -> {
                    showToast(context, getString(R.string.operation_success))
                    AppsFlyerHelper.logEvent("bind_mobile")
                    // The returned number comes from the event, not from the input field, so it is
                    // the value the view model reported.
                    val intent = Intent().apply {
                        putExtra(BUNDLE_DATA_MOBILE, event.mobile)
                    }
                    requireActivity().setResult(Activity.RESULT_OK, intent)
                    requireActivity().finish()
                }
            }
        }
    }

    // Start the 60-second SMS cooldown timer.
    private fun startCountdown() {
        // Cancelling first means a second successful send restarts the timer instead of running
        // two timers against the same button.
        countdownJob?.cancel()
        // Counts down 60 000 ms in 1000 ms steps inside lifecycleScope; onStart disables the
        // button and shows 60, each tick shows whole seconds left, and onFinish re-enables it with
        // its normal label.
        countdownJob = (60 * 1000L).countDownFlow(
            interval = 1000L,
            onTick = { millisUntil ->
                if (millisUntil > 0) {
                    // Seconds come from integer division, e.g. 45 000 ms gives 45 and 45 999 ms
                    // also gives 45; a tick at zero is skipped so onFinish sets the final label.
                    smsActionButton.text =
                        getString(R.string.count_down).format(millisUntil.div(1000))
                }
            },
            onStart = {
                smsActionButton.isEnabled = false
                smsActionButton.text = getString(R.string.count_down).format(60L)
            },
            onFinish = {
                smsActionButton.isEnabled = true
                smsActionButton.text = getString(R.string.login_sms_code)
            }
        ).launchIn(lifecycleScope)
    }

    // Toggle the password field between plain and masked text, keeping the cursor at the end.
    private fun applyPasswordVisibility() {
        if (passwordVisible) {
            passwordStateIcon.setImageResource(R.drawable.ic_password_visible)
            passwordInput.transformationMethod = HideReturnsTransformationMethod.getInstance()
        } else {
            passwordStateIcon.setImageResource(R.drawable.ic_password_invisible)
            passwordInput.transformationMethod = PasswordTransformationMethod.getInstance()
        }
        if (passwordInput.isFocused) {
            passwordInput.setSelection(passwordInput.length())
        }
    }

    override fun loadData() {
    }

    override fun initViews(rootView: View) {
        // Each lookup is cast to a concrete widget type, so a layout whose view with that id has
        // another type fails here.
        phoneInput = findView(R.id.bind_phone_input) as EditText
        smsInput = findView(R.id.bind_sms_input) as EditText
        passwordInput = findView(R.id.bind_password_input) as EditText
        smsActionButton = findView(R.id.bind_sms_action) as TextView
        submitButton = findView(R.id.bind_action_submit) as TextView
        phoneClearIcon = findView(R.id.bind_phone_clear) as ImageView
        passwordStateIcon = findView(R.id.bind_password_state) as ImageView

        // The fragment is the single listener for all five controls, and onClick routes on the
        // view id.
        phoneClearIcon.setOnClickListener(this)
        passwordStateIcon.setOnClickListener(this)
        smsActionButton.setOnClickListener(this)
        submitButton.setOnClickListener(this)
        findView<View>(R.id.bind_action_close).setOnClickListener(this)
    }

    @SuppressLint("NonConstantResourceId")
    override fun onClick(v: View) {
        // Every action runs inside throttleClick; each return@throttleClick leaves only that
        // block, ending the current click.
        v.throttleClick {
            if (!Config.instance.isRsEnabled) SoundEffects.onButtonClick()
            when (v.id) {
                R.id.bind_action_close -> activity?.finish()
                R.id.bind_phone_clear -> phoneInput.setText(null)
                R.id.bind_password_state -> {
                    passwordVisible = !passwordVisible
                    applyPasswordVisibility()
                }

                R.id.bind_sms_action -> {
                    // The network is checked before the phone number, so when offline only the
                    // network status is shown.
                    if (!NetworkMonitor.instance.isConnected) {
                        uiManager.showStatus(getString(R.string.status_network_error)); return@throttleClick
                    }

                    // The text is trimmed, and the empty check runs before isValidPhone, so the
                    // validator only ever gets a non-null, non-empty string.
                    val phone = phoneInput.text?.toString()?.trim()
                    when {
                        phone.isNullOrEmpty() -> {
                            showToast(context, getString(R.string.input_phone_empty)); return@throttleClick
                        }

                        !phone.isValidPhone() -> {
                            showToast(context, getString(R.string.input_phone_check)); return@throttleClick
                        }
                    }
                    activity?.let { it.hideKeyboard() }
                    // The MOBILE_BIND captcha type marks the code as one for binding; success
                    // comes back as SendSmsSuccess.
                    viewModel.dispatch(VerifyViewModel.VerifyAction.SendSmsCode(phone, CaptchaType.MOBILE_BIND))
                }

                R.id.bind_action_submit -> {
                    // Submit checks phone, then SMS code, then password, and the first failure
                    // shows its own toast and stops; unlike the send button it does not check the
                    // network first.
                    val phone = phoneInput.text?.toString()?.trim()
                    when {
                        phone.isNullOrEmpty() -> {
                            showToast(context, getString(R.string.input_phone_empty)); return@throttleClick
                        }

                        !phone.isValidPhone() -> {
                            showToast(context, getString(R.string.input_phone_check)); return@throttleClick
                        }
                    }
                    // The SMS code is only required to be non-empty; its format is not checked
                    // here.
                    val smsValue = smsInput.text?.toString()?.trim()
                    when {
                        smsValue.isNullOrEmpty() -> {
                            showToast(context, getString(R.string.input_sms_empty)); return@throttleClick
                        }
                    }
                    // Trimming means leading and trailing spaces are dropped before both
                    // isValidPassword and the dispatched action.
                    val password = passwordInput.text?.toString()?.trim()
                    when {
                        password.isNullOrEmpty() -> {
                            showToast(context, getString(R.string.input_password_empty)); return@throttleClick
                        }

                        !password.isValidPassword() -> {
                            showToast(context, getString(R.string.input_password_check)); return@throttleClick
                        }
                    }

                    activity?.let { it.hideKeyboard() }
                    // The result arrives as an UpdateMobile event, handled in initEvents.
                    viewModel.dispatch(ProfileViewModel.ProfileAction.BindMobile(phone, smsValue, password))
                }
            }
        }
    }

    companion object {
        /**
         * The intent extra key under which the bound number is returned.
         */
        private const val BUNDLE_DATA_MOBILE = "com.fortune.extra.mobile"
    }
}
