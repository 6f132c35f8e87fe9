/*
 * Runs the login screen, which offers phone and password, Google or guest sign-in and sends the
 * matching LoginAction to LoginViewModel. The two-argument doLogin checks the device-identifier
 * permissions first. If any are missing, it parks the login in loginTask until the permission
 * callback runs or drops it. The one-argument doLogin waits for the unique id before it
 * dispatches. Results return through stateFlow: on success the phone is saved, events are logged,
 * the intercept chain continues and home opens once the screen is resumed. The switchAccount flag,
 * set from the intent or the phone button, decides which card updateUI shows.
 */
package com.game.fortune.login

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.provider.Settings
import android.text.Spannable
import android.text.SpannableString
import android.text.method.HideReturnsTransformationMethod
import android.text.method.LinkMovementMethod
import android.text.method.PasswordTransformationMethod
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.edit
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.withResumed
import com.game.common.AppsFlyerHelper
import com.game.common.base.BaseMVIActivity
import com.game.common.config.Config
import com.game.common.extension.hideKeyboard
import com.game.common.extension.showToast
import com.game.common.login.LoginInterceptChain
import com.game.common.mvi.observeEvent
import com.game.common.utils.DeviceIdentifier
import com.game.common.utils.NetworkMonitor
import com.game.common.widget.CustomDialog
import com.game.fortune.DataHolder
import com.game.fortune.R
import com.game.fortune.container.ContainerTranslucentActivity
import com.game.fortune.games.GameHelper
import com.game.fortune.password.PasswordAction
import com.game.fortune.support.CustomerServiceDialog
import com.game.fortune.web.WebActivity
import com.game.fortune.utils.isValidPassword
import com.game.fortune.utils.isValidPhone
import com.gyf.immersionbar.BarHide
import com.jeremyliao.liveeventbus.LiveEventBus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import androidx.core.app.ActivityCompat
import unnamed.AppConfig
import unnamed.BackgroundTaskLauncher
import unnamed.BarConfig
import unnamed.DomainConfig
import unnamed.Encoder
import unnamed.ForceUpdateInfo
import unnamed.GoogleAccountData
import unnamed.LoginState
import unnamed.AppSettings
import unnamed.PermissionHelper
import unnamed.ProtocolSpan
import unnamed.ViewClickUtils

/**
 * Implements View.OnClickListener itself, so every button wired in initViews is handled by the
 * single onClick below.
 */
class LoginActivity : BaseMVIActivity<LoginViewModel>(), View.OnClickListener {

    private lateinit var tvTitle: TextView
    private lateinit var edtPhone: EditText
    private lateinit var edtPassword: EditText
    private lateinit var ivPasswordState: ImageView
    private lateinit var btnSubmit: TextView

    /**
     * False means the password field is masked; the eye icon flips it and updatePasswordState
     * applies it.
     */
    private var showPassword: Boolean = false

    /**
     * True shows the phone/password card, false the guest card; read from the intent in
     * handleIntent and set to true by the phone button.
     */
    private var switchAccount: Boolean = false

    /**
     * Computed once when the activity is built and used both to check the grant and to request it,
     * so the check and the request always cover the same list.
     */
    private val permissions = DeviceIdentifier.getRequiredPermissions()
    /**
     * Overwritten by every two-argument doLogin call; when true, a denied result shows an
     * explanation dialog instead of running the pending login.
     */
    private var forcePermissions: Boolean = false
    /**
     * Holds the login that waits on the permission result; a second request before the result
     * replaces the first one.
     */
    private var loginTask: Runnable? = null
    /**
     * The settings screen returns nothing useful, so the callback simply asks again and lets the
     * request callback re-check the real grant state.
     */
    private val forwardToSettingsLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        requestPermissionsLauncher.launch(permissions.toTypedArray())
    }
    private val requestPermissionsLauncher = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { _ ->
        val granted = permissions.all { PermissionHelper.hasPermission(getApplication(), it) }
        if (!granted) {
            AppsFlyerHelper.logEvent("device_permissions_denied")
        }
        // Forced and denied leaves loginTask pending: OK goes through requestPermissions again,
        // cancel leaves it unrun. Unforced logins such as mobile submit (false) run even when
        // denied.
        if (forcePermissions && !granted) {
            CustomDialog.createBuilder(activity)
                .setMessage(getString(R.string.permission_request_reason))
                .setPositiveButton(getString(R.string.action_ok)) {
                    requestPermissions()
                }
                .setNegativeButton(getString(R.string.action_cancel), null)
                .setCancelable(true)
                .setCanceledOnTouchOutside(false)
                .create()
                .show()
        } else {
            loginTask?.run()
            // Cleared so a later result, for example after a return from settings, does not replay
            // the same login.
            loginTask = null
        }
    }

    private fun doLogin(action: LoginViewModel.LoginAction, forcePermissions: Boolean) {
        // Stored before the check so the result callback sees the mode of this call.
        this.forcePermissions = forcePermissions
        if (PermissionHelper.hasAllPermissions(application, permissions)) {
            doLogin(action)
        } else {
            // The deferred task calls the one-argument overload, which does no further permission
            // check.
            loginTask = Runnable { doLogin(action) }
            requestPermissionsLauncher.launch(permissions.toTypedArray())
        }
    }

    // Ask again while the system can still show the dialog, otherwise send the user to the app settings.
    private fun requestPermissions() {
        // all() means the system dialog is retried only if every permission can still show
        // rationale; if even one cannot, the user is sent to settings instead.
        val rationale = permissions.all { ActivityCompat.shouldShowRequestPermissionRationale(activity, it) }
        if (rationale) {
            requestPermissionsLauncher.launch(permissions.toTypedArray())
        } else {
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            // The package URI points the settings screen at this app's own detail page.
            intent.setData(Uri.fromParts("package", getPackageName(), null))
            forwardToSettingsLauncher.launch(intent)
        }
    }

    override fun getContentLayoutId(): Int {
        return R.layout.activity_login
    }

    override fun loadData() {
        super.loadData()
        // Runs after the base loading, so the screen starts from DataHolder's reset state.
        DataHolder.reset()
    }

    override fun hideToolbar(): Boolean {
        return true
    }

    override fun hideHomeUp(): Boolean {
        return true
    }

    override fun handleIntent(intent: Intent) {
        super.handleIntent(intent)
        // A missing extra gives false, so the guest card is shown by default.
        this.switchAccount = intent.getBooleanExtra("com.fortune.extra.switch_account", false)
    }

    override fun initEvents() {
        super.initEvents()
        // Only PasswordNotSet and LoginSuccess react; every other state is ignored here.
        observeEvent(viewModel.stateFlow, lifecycleOwner) {
            when (it) {
                is LoginViewModel.LoginState.PasswordNotSet -> {
                    CustomDialog.createBuilder(activity)
                        .setMessage(getString(R.string.login_set_password_tips))
                        .setNegativeButton(activity.getString(R.string.action_no), null)
                        .setPositiveButton(activity.getString(R.string.action_yes)) {
                            // Yes leads into the forgot-password flow, the same screen the
                            // forget-password link opens.
                            ContainerTranslucentActivity.startPassword(activity, PasswordAction.PASSWORD_FORGOT)
                        }
                        .create()
                        .show()
                }
                is LoginViewModel.LoginState.LoginSuccess -> {
                    // Read from the field at success time, not from the dispatched action; for
                    // Google or guest logins it is whatever the field holds, possibly empty.
                    DataHolder.phoneNumber = edtPhone.text?.toString()
                    Config.instance.preferences.edit {
                        // Stored encoded; updateUI decodes this key to prefill the field when
                        // switching accounts.
                        putString("com.fortune.key.login_phone", edtPhone.text?.toString()?.let { phone -> Encoder.encode(phone) })
                    }
                    LoginState.loginByToken(activity, it.loginRecord, false)
                    if (it.loginRecord.isRegister) {
                        AppsFlyerHelper.logEvent("signup")
                    }
                    // Selects the event name by registerType; any other value logs nothing in this
                    // block, while "signup" and "login" are still logged.
                    when(it.loginRecord.registerType) {
                        0 -> {
                            AppsFlyerHelper.logEvent(if (it.loginRecord.isRegister) "mobile_register_success" else "mobile_login_success")
                        }
                        2 -> {
                            AppsFlyerHelper.logEvent(if (it.loginRecord.isRegister) "google_register_success" else "google_login_success")
                        }
                        3 -> {
                            AppsFlyerHelper.logEvent(if (it.loginRecord.isRegister) "guest_register_success" else "guest_login_success")
                        }
                    }
                    AppsFlyerHelper.logEvent("login")
                    // Called after LoginState.loginByToken has been given the record.
                    LoginInterceptChain.continueChain()
                    val owner = lifecycleOwner
                    owner.lifecycleScope.launch {
                        // withResumed holds the home launch until the activity is resumed; if the
                        // lifecycle is destroyed first, the block does not run.
                        owner.withResumed {
                            GameHelper.launchHome(activity)
                            finishAfterTransition()
                        }
                    }
                }
                else -> {
                }
            }
        }
    }

    override fun initImmersionConfig(config: BarConfig) {
        config.statusBarDarkFont = true
        config.navigationBarDarkIcon = true
        config.barHide = BarHide.FLAG_HIDE_BAR
        super.initImmersionConfig(config)
    }

    override fun initLiveEventBus() {
        super.initLiveEventBus()
        LiveEventBus
            .get<AppConfig>("com.fortune.action.init_app_config")
            .observeSticky(lifecycleOwner) {
                // A null config or null list becomes empty, which keeps the Google button hidden.
                val types = it?.login_types ?: emptyList()
                // Both conditions are needed, and this observer only ever shows the button, never
                // hides it.
                if (types.contains(2) && AppSettings.isGuest) {
                    ViewClickUtils.show(findViewById(R.id.login_type_google))
                }
            }
        LiveEventBus
            .get<DomainConfig>("com.fortune.action.domain_config")
            .observe(this@LoginActivity) {
                if (it != null) {
                    DataHolder.updateDomainConfig(it)
                    // Replays the guest or visitor click that was deferred because no domain was
                    // available; performClick goes back through onClick, which checks
                    // isDomainAvailable again.
                    loginId?.let { id ->
                        findViewById<View>(id)?.performClick()
                        // Cleared so later domain config events do not repeat the click.
                        loginId = null
                    }
                }
            }
        LiveEventBus
            .get("com.fortune.action.app_upgrade", ForceUpdateInfo::class.java)
            .observeSticky(this@LoginActivity) {
                // Skipped while a login is loading, after it has succeeded, or while the activity
                // is finishing.
                if (!viewModel.loading && !viewModel.succeeded && !activity.isFinishing) {
                    GameHelper.checkAppVersion(activity, it)
                }
            }
    }

    override fun initViews(rootView: View) {
        tvTitle = findViewById(R.id.login_action_title)
        edtPhone = findViewById(R.id.login_phone_input)
        edtPassword = findViewById(R.id.login_password_input)
        ivPasswordState = findViewById(R.id.login_password_state)
        btnSubmit = findViewById(R.id.login_submit)
        findViewById<View>(R.id.login_action_close).setOnClickListener(this)
        findViewById<View>(R.id.login_action_phone).setOnClickListener(this)
        findViewById<View>(R.id.login_action_customer).setOnClickListener(this)
        findViewById<View>(R.id.login_phone_clear).setOnClickListener(this)
        findViewById<View>(R.id.login_forget_password).setOnClickListener(this)
        findViewById<View>(R.id.login_type_google).setOnClickListener(this)
        findViewById<View>(R.id.login_type_guest).setOnClickListener(this)
        findViewById<View>(R.id.login_type_visitor).setOnClickListener(this)
        ivPasswordState.setOnClickListener(this)
        btnSubmit.setOnClickListener(this)

        val tvProtocolContent = findViewById<TextView>(R.id.login_protocol)

        val protocolAge = getString(R.string.login_protocol_age)
        val protocolUser = getString(R.string.login_protocol_user)
        val protocolPrivacy = getString(R.string.login_protocol_privacy)

        // Argument order is age, user, privacy, so the format string must use its placeholders in
        // that order.
        val protocolContent = String.format(getString(R.string.login_protocol), protocolAge, protocolUser, protocolPrivacy)

        val colorRed = Color.parseColor("#FF4C4C")
        val colorGreen = Color.parseColor("#83F181")

        val spannableString = SpannableString.valueOf(protocolContent)

        // indexOf takes the first match, and each phrase must occur in the formatted text, since a
        // -1 start makes setSpan fail.
        val indexAge = protocolContent.indexOf(protocolAge)
        val indexUser = protocolContent.indexOf(protocolUser)
        val indexPrivacy = protocolContent.indexOf(protocolPrivacy)

        // The age phrase is only coloured; it gets no ProtocolSpan, so it is not clickable.
        spannableString.setSpan(ForegroundColorSpan(colorRed), indexAge, indexAge + protocolAge.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(ForegroundColorSpan(colorGreen), indexUser, indexUser + protocolUser.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        // The user and privacy phrases each get a colour span plus a clickable ProtocolSpan that
        // opens the page titled with the phrase itself.
        spannableString.setSpan(ProtocolSpan(colorGreen, true) { openProtocolUrl(protocolUser, "https://policies.example/terms-of-service") }, indexUser, indexUser + protocolUser.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(ForegroundColorSpan(colorGreen), indexPrivacy, indexPrivacy + protocolPrivacy.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(ProtocolSpan(colorGreen, true) { openProtocolUrl(protocolPrivacy, "https://policies.example/privacy-policy") }, indexPrivacy, indexPrivacy + protocolPrivacy.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

        // LinkMovementMethod is needed for the clickable spans to receive taps.
        tvProtocolContent.setMovementMethod(LinkMovementMethod.getInstance())
        tvProtocolContent.text = spannableString
        // Applies the card layout for the current switchAccount value once all views are bound.
        updateUI()
    }

    private fun updateUI() {
        if (switchAccount) {
            // invisible rather than gone keeps the button's space in the layout.
            ViewClickUtils.invisible(findViewById(R.id.login_action_phone))
            ViewClickUtils.show(findViewById(R.id.login_content_card))
            ViewClickUtils.gone(findViewById(R.id.login_guest_card))
            ViewClickUtils.show(findViewById(R.id.login_action_close))
            // Prefills with the last phone number saved on a successful login.
            edtPhone.setText(Encoder.decode(Config.instance.preferences.getString("com.fortune.key.login_phone", null)))
            if (DataHolder.appConfig.login_types.contains(2) && AppSettings.isGuest) {
                ViewClickUtils.show(findViewById(R.id.login_type_google))
            }
        } else {
            ViewClickUtils.show(findViewById(R.id.login_action_phone))
            ViewClickUtils.gone(findViewById(R.id.login_content_card))
            ViewClickUtils.show(findViewById(R.id.login_guest_card))
            ViewClickUtils.gone(findViewById(R.id.login_action_close))
        }
    }

    /**
     * Id of a guest or visitor button whose click waits for a domain config; null when nothing is
     * pending.
     */
    private var loginId: Int? = null
    override fun onClick(v: View) {
        // Throttling and the network check cover every button, including close and clear.
        ViewClickUtils.throttleClick(v) {
            if (!NetworkMonitor.instance.isConnected()) {
                uiManager.showToast(getString(R.string.status_network_error))
                return@throttleClick
            }
            when (v.id) {
                R.id.login_action_close -> {
                    onBackClick()
                }
                R.id.login_action_phone -> {
                    switchAccount = true
                    updateUI()
                }
                R.id.login_action_customer -> {
                    CustomerServiceDialog(activity).show()
                }
                R.id.login_phone_clear -> {
                    edtPhone.setText(null)
                }
                R.id.login_password_state -> {
                    showPassword = !showPassword
                    updatePasswordState()
                }
                R.id.login_forget_password -> {
                    ContainerTranslucentActivity.startPassword(activity, PasswordAction.PASSWORD_FORGOT)
                }
                R.id.login_submit -> {
                    // Trimmed before validation, and the trimmed value is what gets sent.
                    val mobile = edtPhone.text?.toString()?.trim()
                    if (mobile.isNullOrEmpty()) {
                        showToast(getString(R.string.input_phone_empty))
                        return@throttleClick
                    }
                    if (!mobile.isValidPhone()) {
                        showToast(getString(R.string.input_phone_check))
                        return@throttleClick
                    }
                    val password = edtPassword.text?.toString()?.trim()
                    if (password.isNullOrEmpty()) {
                        showToast(getString(R.string.input_password_empty))
                        return@throttleClick
                    }
                    if (!password.isValidPassword()) {
                        showToast(getString(R.string.input_password_check))
                        return@throttleClick
                    }
                    hideKeyboard()
                    AppsFlyerHelper.logEvent("mobile_register_click")
                    // Mobile login passes false, so denied permissions do not block it.
                    doLogin(LoginViewModel.LoginAction.SignInByMobile(mobile, password), false)
                }
                R.id.login_type_google -> {
                    // Loading is shown here and both callbacks switch back to content.
                    this.uiManager.showLoading()
                    AppsFlyerHelper.logEvent("google_signin_click")
                    GoogleSignInHelper.signIn(activity, object : GoogleSignInHelper.Callback<GoogleAccountData> {
                        override fun onError(code: Int, message: String?) {
                            this@LoginActivity.uiManager.showContent()
                            // Only these two codes show a toast; every failure is logged either
                            // way.
                            when (code) {
                                10001 -> {
                                    this@LoginActivity.uiManager.showToast(message)
                                }
                                10004 -> {
                                    this@LoginActivity.uiManager.showToast(getString(R.string.status_network_error))
                                }
                            }
                            AppsFlyerHelper.logEvent("google_signin_failed", mapOf(
                                "errorCode" to code,
                                "errorMessage" to message,
                            ))
                        }

                        override fun onSuccess(data: GoogleAccountData) {
                            this@LoginActivity.uiManager.showContent()
                            // Google success calls the one-argument doLogin directly, so no
                            // permission check runs on this path.
                            doLogin(LoginViewModel.LoginAction.SignInByGoogle(data.id, data.idToken, data.email))
                        }

                    })
                }
                R.id.login_type_guest, R.id.login_type_visitor -> {
                    // Without a domain, the click is remembered and a domain config is requested;
                    // the domain observer then replays it.
                    if (!DataHolder.isDomainAvailable) {
                        loginId = v.id
                        BackgroundTaskLauncher.issueDomainConfig()
                        return@throttleClick
                    }
                    AppsFlyerHelper.logEvent("guest_signin_click")
                    // Guest sign-in is the path that passes true and insists on the permissions.
                    doLogin(LoginViewModel.LoginAction.SignInByGuest, true)
                }
            }
        }
    }

    private fun updatePasswordState() {
        if (showPassword) {
            ivPasswordState.setImageResource(R.drawable.ic_password_visible)
            edtPassword.transformationMethod = HideReturnsTransformationMethod.getInstance()
        } else {
            ivPasswordState.setImageResource(R.drawable.ic_password_invisible)
            edtPassword.transformationMethod = PasswordTransformationMethod.getInstance()
        }
        // Moves the cursor back to the end after the transformation change, but only while the
        // field has focus.
        if (edtPassword.isFocused) {
            edtPassword.setSelection(edtPassword.length())
        }
    }

    private fun openProtocolUrl(title: String, link: String) {
        WebActivity.startWithTitleAndUrl(activity, title, link)
    }

    override fun onDestroy() {
        super.onDestroy()
        hideKeyboard()
    }

    // Makes sure the device id is ready before the login request is sent.
    fun doLogin(action: LoginViewModel.LoginAction) {
        // Runs in lifecycleScope, so the work is cancelled if the activity is destroyed.
        lifecycleScope.launch {
            // Identifier setup runs on Dispatchers.Default, off the main thread.
            val deviceId = withContext(Dispatchers.Default) {
                Config.instance.initUniqueIdentifier()
                delay(100)
                return@withContext Config.instance.rawUniqueId
            }
            // An empty id shows a toast and drops the action; nothing retries it.
            if (deviceId.isNullOrEmpty()) {
                uiManager.showToast("The deviceId is empty")
            } else {
                viewModel.dispatch(action)
            }
        }
    }
}
