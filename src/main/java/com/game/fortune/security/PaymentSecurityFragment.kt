/*
 * Collects a cardholder name, phone number and email, checks each field live as the user types and
 * again on submit, then passes the trimmed values to the view model. Saved values come in through
 * the bundle read in onRestoreState and fill the fields in initViews. The phone field is locked
 * read-only whenever a known number exists. The email field holds only the part before the fixed
 * suffix from resources: the suffix is removed when prefilling and added back before checking and
 * submitting. When the view model reports success, the fragment posts on the event bus, logs an
 * analytics event and closes the activity.
 */
package com.game.fortune.security

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.SingleLineTransformationMethod
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.os.BundleCompat
import com.game.common.AppsFlyerHelper
import com.game.common.base.BaseMVIFragment
import com.game.common.extension.hideKeyboard
import com.game.common.extension.showToast
import com.game.common.mvi.observeEvent
import com.game.fortune.DataHolder
import com.game.fortune.R
import com.game.fortune.utils.isValidEmail
import com.game.fortune.utils.isValidPhone
import com.gyf.immersionbar.ImmersionBar
import com.jeremyliao.liveeventbus.LiveEventBus
import unnamed.PaymentSecurity
import unnamed.throttleClick

class PaymentSecurityFragment : BaseMVIFragment<PaymentSecurityViewModel>(), View.OnClickListener {

    /**
     * Lazy so the string is looked up only on first use by the watchers or initViews, when
     * getString can reach a context.
     */
    private val emailSuffix by lazy {
        getString(R.string.google_email_suffix)
    }

    override fun getContentLayoutId(): Int {
        return R.layout.fragment_payment_security
    }

    private var paymentSecurityExtra: PaymentSecurity? = null

    override fun onRestoreState(bundle: Bundle) {
        super.onRestoreState(bundle)
        // Stays null if the bundle lacks this key; then only the phone fallback in initViews fills
        // anything.
        paymentSecurityExtra = BundleCompat.getParcelable(bundle, "com.fortune.extra.payment_security", PaymentSecurity::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ImmersionBar.with(requireActivity())
            .statusBarDarkFont(true)
            .init()
    }

    override fun observeStates() {
        super.observeStates()
        // Only the success state is handled here; the empty-string payload carries no data, so
        // listeners respond to the action key alone.
        observeEvent(viewModel.stateFlow, viewLifecycleOwner) {
            when (it) {
                is PaymentSecurityViewModel.UiState.UpdatePaymentSecurity -> {
                    LiveEventBus.get<Any>("com.fortune.action.update_payment_security").post("")
                    AppsFlyerHelper.logEvent("certification")
                    activity?.finish()
                }
            }
        }
    }

    // Shows an already known value read-only
    fun EditText.lockWithValue(value: String?) {
        // A null or empty value leaves the field editable and untouched, so the user can still
        // type a number.
        if (!value.isNullOrEmpty()) {
            isEnabled = false
            isFocusableInTouchMode = false
            setText(value)
        }
    }

    private lateinit var edtName: EditText
    private lateinit var edtPhone: EditText
    private lateinit var edtEmail: EditText
    private lateinit var tvNameError: TextView
    private lateinit var tvPhoneError: TextView
    private lateinit var tvEmailError: TextView

    override fun initViews(rootView: View) {
        edtName = findView(R.id.payment_security_name) as EditText
        edtPhone = findView(R.id.payment_security_phone) as EditText
        edtEmail = findView(R.id.payment_security_email) as EditText
        tvNameError = findView(R.id.payment_security_name_error) as TextView
        tvPhoneError = findView(R.id.payment_security_phone_error) as TextView
        tvEmailError = findView(R.id.payment_security_email_error) as TextView
        // Shows typed line breaks as spaces but does not remove them from the text.
        edtName.transformationMethod = SingleLineTransformationMethod()
        edtName.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Setting null clears the message. Checks use the trimmed text, so "   " is not
                // empty but trims to length 0, which shows the length message rather than the
                // empty one.
                tvNameError.text = when {
                    s == null || s.isEmpty() -> getString(R.string.input_holder_name_empty)
                    s.trim().length < 5 -> getString(R.string.input_holder_name_check)
                    else -> null
                }
            }
        })
        edtPhone.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                tvPhoneError.text = when {
                    s == null || s.isEmpty() -> getString(R.string.input_phone_empty)
                    !s.isValidPhone() -> getString(R.string.input_phone_check)
                    else -> null
                }
            }
        })
        edtEmail.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                tvEmailError.text = when {
                    s == null || s.isEmpty() -> getString(R.string.input_email_empty)
                    // Checks the typed part with the suffix added, e.g. "alice" is checked as
                    // "alice" followed by the suffix.
                    !"$s$emailSuffix".isValidEmail() -> getString(R.string.input_email_check)
                    else -> null
                }
            }
        })
        // Prefilling calls setText, which fires the watchers above, so error labels match the
        // prefilled values at once.
        paymentSecurityExtra?.let {
            if (!it.crealname.isNullOrEmpty()) {
                edtName.setText(it.crealname)
            }
            if (!it.mobileNo.isNullOrEmpty()) {
                edtPhone.lockWithValue(it.mobileNo)
            }
            if (!it.cemailaddr.isNullOrEmpty()) {
                // replace removes every copy of the suffix, not just the trailing one.
                edtEmail.setText(it.cemailaddr.replace(emailSuffix, ""))
            }
        }
        // Falls back to the stored number when the bundle has none; if that is also empty, the
        // phone stays editable.
        if (paymentSecurityExtra?.mobileNo.isNullOrEmpty()) {
            edtPhone.lockWithValue(DataHolder.phoneNumber)
        }
        findView<View>(R.id.payment_security_close).setOnClickListener(this)
        findView<View>(R.id.payment_security_submit).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        v.throttleClick {
            when (v.id) {
                R.id.payment_security_close -> {
                    activity?.finish()
                }

                R.id.payment_security_submit -> {
                    // Fields are checked in order name, phone, email; the first failure shows a
                    // toast and returns, so later fields are not checked on that tap.
                    val name = edtName.text?.toString()?.trim()
                    if (name.isNullOrEmpty()) {
                        context.showToast(getString(R.string.input_holder_name_empty))
                        return@throttleClick
                    } else if (name.length < 5) {
                        context.showToast(getString(R.string.input_holder_name_check))
                        return@throttleClick
                    } else {
                        // Only the passing path clears the label; a failing field's label is left
                        // to its text watcher.
                        tvNameError.text = null
                    }

                    val phone = edtPhone.text?.toString()?.trim()
                    if (phone.isNullOrEmpty()) {
                        context.showToast(getString(R.string.input_phone_empty))
                        return@throttleClick
                    } else if (!phone.isValidPhone()) {
                        context.showToast(getString(R.string.input_phone_check))
                        return@throttleClick
                    } else {
                        tvPhoneError.text = null
                    }

                    var email = edtEmail.text?.toString()?.trim()
                    if (email.isNullOrEmpty()) {
                        context.showToast(getString(R.string.input_email_empty))
                        return@throttleClick
                    } else if (!email.endsWith(emailSuffix)) {
                        email = email + emailSuffix
                    }
                    if (!email.isValidEmail()) {
                        context.showToast(getString(R.string.input_email_check))
                        return@throttleClick
                    } else {
                        tvEmailError.text = null
                    }

                    // By this point name, phone and email are non-null and trimmed, so they can be
                    // passed straight to the action.
                    activity?.hideKeyboard()
                    viewModel.handleAction(
                        PaymentSecurityViewModel.Action.SubmitPaymentSecurity(
                            realName = name,
                            mobileNo = phone,
                            email = email
                        )
                    )
                }
            }
        }
    }

    /**
     * Nothing to fetch; all initial data comes from the restored bundle and DataHolder.
     */
    override fun loadData() {}
}
