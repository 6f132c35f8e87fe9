/*
 * Shows the profile cached in DataHolder.userInfo and routes each card tap to an editor screen,
 * Google sign-in, password reset or an account switch. Editor screens report back through three
 * activity-result launchers. View-model events handled in observeStates update the cache, redraw,
 * dispatch a fresh user-info query and log an analytics event. showUserInfo is the main redraw
 * path: it reads the cache and, through showAvatar and showNickname, fills the nickname and
 * avatarUrl fields that later become the editors' starting values. avatarConfigs is fetched on the
 * first avatar tap and reused after that.
 */
package com.game.fortune.profile

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.edit
import com.game.common.AppsFlyerHelper
import com.game.common.base.BaseMVIFragment
import com.game.common.config.Config
import com.game.common.mvi.observeEvent
import com.game.common.utils.NetworkMonitor
import com.game.fortune.DataHolder
import com.game.fortune.R
import com.game.fortune.container.ContainerTranslucentActivity
import com.game.fortune.login.GoogleSignInHelper
import com.game.fortune.login.LoginActivity
import com.game.fortune.password.PasswordAction
import com.game.fortune.utils.loadAvatar
import com.jeremyliao.liveeventbus.LiveEventBus
import unnamed.AppSettings
import unnamed.AppManager
import unnamed.GoogleAccountData
import unnamed.SoundEffects
import unnamed.UserInfo
import unnamed.throttleClick
import unnamed.gone
import unnamed.show

/**
 * Shows the cached user info and launches the avatar, nickname, mobile and Google editors. It
 * applies their results either locally or through the view model, depending on isEmulatorFlag.
 */
class ProfileFragment : BaseMVIFragment<ProfileViewModel>(), View.OnClickListener {

    private lateinit var avatarView: ImageView
    private lateinit var nicknameView: TextView
    private lateinit var phoneNumberView: TextView
    private lateinit var googleAccountView: TextView

    /**
     * registerForActivityResult must run before the fragment is started, so all three launchers
     * are created as property initializers during construction.
     */
    private val avatarLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        onAvatarResult(it)
    }
    private val nicknameLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        onNicknameResult(it)
    }
    private val bindMobileLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
       onBindMobileResult(it)
    }

    /**
     * nickname and avatarUrl mirror what is currently displayed. They are set only by showNickname
     * and showAvatar and are passed to the editors as starting values.
     */
    private var nickname: String? = null
    private var avatarUrl: String? = null
    /**
     * Maps avatar id to image URL, as the lookup in the UpdateAvatar event shows. It stays null
     * until an UpdateAvatarConfig event arrives.
     */
    private var avatarConfigs: Map<String, String>? = null


    /**
     * The number itself is not shown from here. A non-empty extra only triggers a re-query, and
     * the new number appears when the UpdateUserInfo event redraws the screen.
     */
    private fun onBindMobileResult(result: ActivityResult) {
        val mobile = result.data?.getStringExtra("com.fortune.extra.mobile")
        if (!mobile.isNullOrEmpty()) {
            viewModel.dispatch(ProfileViewModel.ProfileAction.QueryUserInfoAction)
        }
    }

    /**
     * The guard tests only avatarId. The server branch sends just the id, while the local branch
     * stores and shows the URL.
     */
    private fun onAvatarResult(result: ActivityResult) {
        val avatarId = result.data?.getStringExtra("com.fortune.extra.avatar_id")
        val avatarUrl = result.data?.getStringExtra("com.fortune.extra.avatar_url")
        // With isEmulatorFlag set, the avatar is kept locally: it is written to preferences,
        // patched into the cached user info, redrawn and broadcast, and the view model is never
        // called. If DataHolder.userInfo is null, only the preference changes.
        if (!avatarId.isNullOrEmpty()) {
            if (Config.instance.isEmulatorFlag) {
                Config.instance.preferences.edit {
                    putString("com.fortune.key.user_local_avatar", avatarUrl)
                }
                DataHolder.userInfo?.apply {
                    this.avaterUrl = avatarUrl
                }
                showUserInfo()
                LiveEventBus.get<UserInfo>("com.fortune.action.update_user_info").post(DataHolder.userInfo)
                AppManager.setAvatar(avatarUrl)
            } else {
                viewModel.dispatch(ProfileViewModel.ProfileAction.ChooseAvatar(avatarId))
            }
        }
    }

    private fun onNicknameResult(result: ActivityResult) {
        val nickname = result.data?.getStringExtra("com.fortune.extra.nick_name")
        // Follows the same local-versus-server split as the avatar result. Here the name goes to
        // preferences and the cached user info.
        if (!nickname.isNullOrEmpty()) {
            if (Config.instance.isEmulatorFlag) {
                Config.instance.preferences.edit {
                    putString("com.fortune.key.user_local_name", nickname)
                }
                DataHolder.userInfo?.apply {
                    this.nickname = nickname
                }
                showUserInfo()
                LiveEventBus.get<UserInfo>("com.fortune.action.update_user_info").post(DataHolder.userInfo)
                AppManager.setNickname(nickname)
            } else {
                // On this path the screen changes only once the view model answers with an
                // UpdateNickName event.
                viewModel.dispatch(ProfileViewModel.ProfileAction.UpdateNickName(nickname))
            }
        }
    }

    override fun observeStates() {
        super.observeStates()

        // Events are collected from viewModel.stateFlow, tied to lifecycleOwner.
        observeEvent(viewModel.stateFlow, lifecycleOwner) { event ->
            when (event) {
                is ProfileViewModel.ProfileEvent.UpdateUserInfo -> {
                    // The cache must be stored before showUserInfo(), because that method reads
                    // DataHolder.userInfo rather than the event.
                    DataHolder.userInfo = event.userInfo
                    showUserInfo()
                    LiveEventBus.get<UserInfo>("com.fortune.action.update_user_info").post(event.userInfo)
                }

                is ProfileViewModel.ProfileEvent.UpdateAvatarConfig -> {
                    // The field is replaced even by a null or empty map. Because the avatar card
                    // checks isNullOrEmpty, the next tap then queries again instead of opening an
                    // empty editor.
                    avatarConfigs = event.data
                    if (!avatarConfigs.isNullOrEmpty()) {
                        gotoModifyAvatar()
                    }
                }

                is ProfileViewModel.ProfileEvent.UpdateAvatar -> {
                    // The URL is looked up by id, and a null id looks up the key "". If the id is
                    // missing or configs are null, showAvatar receives null until the re-queried
                    // user info redraws it.
                    showAvatar(avatarConfigs?.get(event.avatarId.orEmpty()))
                    viewModel.dispatch(ProfileViewModel.ProfileAction.QueryUserInfoAction)
                    AppsFlyerHelper.logEvent("update_avatar")
                }
                is ProfileViewModel.ProfileEvent.UpdateNickName -> {
                    showNickname(event.nickname)
                    viewModel.dispatch(ProfileViewModel.ProfileAction.QueryUserInfoAction)
                    AppsFlyerHelper.logEvent("update_nickname")
                }
                is ProfileViewModel.ProfileEvent.UpdateGoogle -> {
                    // Binding only triggers a re-query. The email shows and the card's state
                    // updates when UpdateUserInfo reaches showUserInfo.
                    viewModel.dispatch(ProfileViewModel.ProfileAction.QueryUserInfoAction)
                    AppsFlyerHelper.logEvent("bind_google")
                }
            }

        }

    }

    override fun getContentLayoutId(): Int {
        return R.layout.fragment_profile
    }

    override fun initViews(rootView: View) {
        avatarView = findViewById(R.id.profile_avatar) as ImageView
        nicknameView = findViewById(R.id.profile_nickname) as TextView
        phoneNumberView = findViewById(R.id.profile_phone_number) as TextView
        googleAccountView = findViewById(R.id.profile_google_account) as TextView

        findViewById<View>(R.id.profile_action_close).setOnClickListener(this)
        findViewById<View>(R.id.profile_avatar_card).setOnClickListener(this)
        findViewById<View>(R.id.profile_nickname_card).setOnClickListener(this)
        findViewById<View>(R.id.profile_phone_number_card).setOnClickListener(this)
        findViewById<View>(R.id.profile_google_card).setOnClickListener(this)
        findViewById<View>(R.id.profile_password_card).setOnClickListener(this)
        findViewById<View>(R.id.profile_switch_card).setOnClickListener(this)
    }

    /**
     * Only draws the cached data. Fresh user info arrives later through the event flow.
     */
    override fun loadData() {
        showUserInfo()
    }

    /**
     * The loading state stays up until one of the two callbacks runs, and each callback calls
     * showContent first. Code 10001 shows the message passed in, 10004 shows the network-error
     * string, and any other code shows nothing.
     */
    private fun signInWithGoogle() {
        uiManager.showLoading()
        GoogleSignInHelper.signIn(requireActivity(), object : GoogleSignInHelper.Callback<GoogleAccountData> {
            override fun onError(code: Int, message: String?) {
                uiManager.showContent()
                if (code == 10001) {
                    uiManager.showToast(message)
                } else if (code == 10004) {
                    uiManager.showToast(getString(R.string.status_network_error))
                }
            }

            override fun onSuccess(data: GoogleAccountData) {
                uiManager.showContent()
                // The server bind uses the account id, id token and email. Success comes back as
                // the UpdateGoogle event.
                viewModel.dispatch(
                    ProfileViewModel.ProfileAction.BindGoogle(
                        uid = data.id,
                        token = data.idToken,
                        email = data.email,
                    )
                )
            }
        })
    }

    private fun gotoBindMobile() {
        val intent = ContainerTranslucentActivity.buildIntent(context, null, BindMobileFragment::class.java)
        bindMobileLauncher.launch(intent)
    }
    private fun gotoModifyNickName() {
        // Sends the currently displayed nickname, which may be null, as the editor's starting
        // value.
        val intent = ContainerTranslucentActivity.buildIntent(context, null, ModifyNickNameFragment::class.java) {
            putExtra("com.fortune.extra.nick_name", nickname)
        }
        nicknameLauncher.launch(intent)
    }
    private fun gotoModifyAvatar() {
        val intent = ContainerTranslucentActivity.buildIntent(context, null, ModifyAvatarFragment::class.java) {
            putExtra("com.fortune.extra.avatar_url", avatarUrl)
            // toMap(HashMap()) copies the configs into a HashMap, which is Serializable, so the
            // map can travel as an intent extra.
            putExtra("com.fortune.extra.avatar_configs", avatarConfigs?.toMap(HashMap()))
        }
        avatarLauncher.launch(intent)
    }

    private fun showAvatar(avatarUrl: String?) {
        this.avatarUrl = avatarUrl
        avatarView.loadAvatar(avatarUrl)
    }

    private fun showNickname(nickname: String?) {
        this.nickname = nickname
        // A null nickname shows as "--".
        nicknameView.text = nickname ?: "--"
    }

    private fun showUserInfo() {
        // With no cached user, the phone and email texts are cleared, the avatar loads with null
        // and the nickname shows "--".
        val userInfo = DataHolder.userInfo
        phoneNumberView.text = userInfo?.cmobileno
        googleAccountView.text = userInfo?.googleEmail
        showAvatar(userInfo?.avaterUrl)
        showNickname(DataHolder.userInfo?.nickname)

        // rs supported
        if (Config.instance.isRsEnabled) {
            // A card is tappable only while nothing is bound, because a disabled view does not
            // deliver clicks. Once a number exists, the arrow is hidden and taps do nothing.
            if (userInfo?.cmobileno.isNullOrEmpty()) {
                findViewById<View>(R.id.profile_phone_number_arrow).show()
                findViewById<View>(R.id.profile_phone_number_card).isEnabled = true
            } else {
                findViewById<View>(R.id.profile_phone_number_arrow).gone()
                findViewById<View>(R.id.profile_phone_number_card).isEnabled = false
            }
            if (userInfo?.googleEmail.isNullOrEmpty()) {
                findViewById<View>(R.id.profile_google_account_arrow).show()
                findViewById<View>(R.id.profile_google_card).isEnabled = true
            } else {
                findViewById<View>(R.id.profile_google_account_arrow).gone()
                findViewById<View>(R.id.profile_google_card).isEnabled = false
            }

            // login type 2 enables the Google binding card
            if (DataHolder.appConfig.login_types.contains(2) && AppSettings.isGuest) {
                findViewById<View>(R.id.profile_google_card).show()
            } else {
                findViewById<View>(R.id.profile_google_card).gone()
            }
        } else {
            // Without isRsEnabled, both binding cards are hidden whatever the user info holds.
            findViewById<View>(R.id.profile_phone_number_card).gone()
            findViewById<View>(R.id.profile_google_card).gone()
        }

    }

    /**
     * Taps are throttled, and the same click-sound rule applies as on the nickname editor.
     */
    override fun onClick(v: View) {
        v.throttleClick {
            if (!Config.instance.isRsEnabled) {
                SoundEffects.onButtonClick()
            }

            when (v.id) {
                R.id.profile_action_close -> activity?.finish()
                R.id.profile_avatar_card -> {
                    // The first tap, when online, only requests the configs; the editor opens from
                    // the UpdateAvatarConfig event if the map is non-empty. Later taps open it
                    // directly from the cached map.
                    if (avatarConfigs.isNullOrEmpty()) {
                        if (NetworkMonitor.instance.isConnected()) {
                            viewModel.dispatch(ProfileViewModel.ProfileAction.QueryAvatarConfigAction)
                        } else {
                            uiManager.showToast(getString(R.string.network_check_tips))
                        }
                    } else {
                        gotoModifyAvatar()
                    }
                }
                R.id.profile_nickname_card -> {
                    gotoModifyNickName()
                }
                R.id.profile_phone_number_card -> {
                    // With isEmulatorFlag set, the phone, Google, password and switch cards all
                    // show the same toast. Only the avatar and nickname cards act, and their
                    // results are applied locally.
                    if (Config.instance.isEmulatorFlag) {
                        uiManager.showToast(getString(R.string.profile_register_tips))
                    } else {
                        gotoBindMobile()
                    }
                }
                R.id.profile_google_card -> {
                    if (Config.instance.isEmulatorFlag) {
                        uiManager.showToast(getString(R.string.profile_register_tips))
                    } else {
                        signInWithGoogle()
                    }
                }
                R.id.profile_password_card -> {
                    if (Config.instance.isEmulatorFlag) {
                        uiManager.showToast(getString(R.string.profile_register_tips))
                    } else {
                        ContainerTranslucentActivity.startPassword(context, PasswordAction.PASSWORD_RESET)
                    }
                }
                R.id.profile_switch_card -> {
                    if (Config.instance.isEmulatorFlag) {
                        uiManager.showToast(getString(R.string.profile_register_tips))
                    } else {
                        // Opens LoginActivity with the switch_account extra set to true. This
                        // screen's activity is not finished here.
                        val intent = Intent(requireContext(), LoginActivity::class.java)
                        intent.putExtra("com.fortune.extra.switch_account", true)
                        startActivity(intent, null)
                    }
                }
            }
        }
    }

}
