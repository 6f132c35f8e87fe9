/*
 * Shows the signed-in user's profile screen (id, name, avatar, app version, a sound switch and
 * action rows) and routes taps on those rows. initViews binds the views and listeners. User info
 * arrives from a LiveEventBus broadcast or from the view model's UpdateUserInfo event, and both
 * paths end in refreshUserInfo, which reads only DataHolder.userInfo. A null broadcast makes the
 * fragment ask the view model to fetch the profile. onResume applies the isRsEnabled visibility to
 * the message and delete rows and redraws the profile.
 */
package com.game.fortune.personal

import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.edit
import androidx.core.view.isGone
import com.game.common.MediaPlayerManager
import com.game.common.base.BaseMVIFragment
import com.game.common.config.Config
import com.game.common.extension.findPackageInfo
import com.game.common.extension.withUserId
import com.game.common.language.LanguagePopupWindow
import com.game.common.mvi.observeEvent
import com.game.common.widget.CustomDialog
import com.game.fortune.DataHolder
import com.game.fortune.R
import com.game.fortune.container.ContainerActivity
import com.game.fortune.container.ContainerTranslucentActivity
import com.game.fortune.main.home.HomeViewModel
import com.game.fortune.utils.loadAvatar
import com.game.fortune.web.WebActivity
import com.jeremyliao.liveeventbus.LiveEventBus
import unnamed.AppSettings
import unnamed.AppManager
import unnamed.LoginState
import unnamed.UserInfo
import unnamed.SoundEffects
import unnamed.gone
import unnamed.throttleClick
import unnamed.show

class PersonalFragment : BaseMVIFragment<PersonalViewModel>(), View.OnClickListener {

    companion object {
        fun newInstance(): PersonalFragment {
            return PersonalFragment()
        }
    }

    override fun getContentLayoutId(): Int {
        return R.layout.fragment_personal
    }

    /**
     * These are set in initViews, and refreshUserInfo reads them, so refreshUserInfo must not run
     * before initViews or it throws UninitializedPropertyAccessException.
     */
    lateinit var tvUserId: TextView
    lateinit var tvUserNick: TextView
    lateinit var ivUserAvatar: ImageView

    override fun initViews(rootView: View) {

        tvUserId = findViewById(R.id.personal_user_id) as TextView
        tvUserNick = findViewById(R.id.personal_user_nick) as TextView
        ivUserAvatar = findViewById(R.id.personal_user_avatar) as ImageView

        val versionTextView = findViewById(R.id.personal_app_version) as TextView
        val context = requireContext()
        // The !! throws NullPointerException if findPackageInfo returns null for the app's own
        // package.
        val packageInfo = context.findPackageInfo(context.packageName)!!
        val versionName = packageInfo.versionName

        // Shown as "V <versionName> (<AppSettings.appSource>)".
        versionTextView.text = "V $versionName (${AppSettings.appSource})"


        val soundSwitcher = findViewById(R.id.personal_action_sound) as SwitchCompat
        // The listener is attached before isChecked is assigned below. If the saved value differs
        // from the layout's initial state, that assignment fires onSoundSwitchChanged, which
        // rewrites the preference and applies the sound state at startup.
        soundSwitcher.setOnCheckedChangeListener(this::onSoundSwitchChanged)
        soundSwitcher.isChecked = Config.instance.isSoundOn

        findViewById<View>(R.id.personal_user_avatar).setOnClickListener(this)
        findViewById<View>(R.id.personal_user_nick).setOnClickListener(this)
        findViewById<View>(R.id.personal_action_language).setOnClickListener(this)
        findViewById<View>(R.id.personal_action_settings).setOnClickListener(this)
        findViewById<View>(R.id.personal_action_message).setOnClickListener(this)
        findViewById<View>(R.id.personal_action_delete).setOnClickListener(this)
        findViewById<View>(R.id.personal_action_logout).setOnClickListener(this)
    }

    private fun onSoundSwitchChanged(button: CompoundButton?, isOn: Boolean) {
        Config.instance.preferences.edit {
            putBoolean("com.fortune.key.switch_sound".withUserId, isOn)
        }
        // One switch drives three things: the saved preference, the sound effects and music
        // playback.
        AppManager.setSoundOn(isOn)
        MediaPlayerManager.isMusicEnabled = isOn
    }

    override fun loadData() {

    }

    override fun observeStates() {
        super.observeStates()

        // A non-null payload is not displayed directly: refreshUserInfo redraws from
        // DataHolder.userInfo instead.
        LiveEventBus.get<UserInfo>("com.fortune.action.update_user_info").observe(lifecycleOwner) {
            onUserInfoChanged(it)
        }
    }

    private fun onUserInfoChanged(userInfo: UserInfo?) {
        //显示用户信息
        if (userInfo == null) {
            // PersonalViewModel.dispatch routes this HomeViewModel action to queryUserInfo, whose
            // result comes back as an UpdateUserInfo event.
            viewModel.dispatch(HomeViewModel.Action.RequestUserInfo)
        } else {
            refreshUserInfo()
        }
    }

    override fun initEvents() {
        super.initEvents()
        viewModel.viewEventFlow.observeEvent(lifecycleOwner) {
            when (it) {
                is PersonalViewModel.ViewEvent.NavigateToLogin -> LoginState.openLogin(
                    requireActivity(),
                    true, true
                )
                is PersonalViewModel.ViewEvent.UpdateUserInfo -> {
                    // This is stored first because refreshUserInfo reads the profile only from
                    // DataHolder.
                    DataHolder.userInfo = it.userInfo
                    refreshUserInfo()
                }
            }
        }
    }

    fun refreshUserInfo() {
        val userInfo = DataHolder.userInfo

        val userId = userInfo?.userId
        // A null or empty id hides the id row completely instead of showing the format string with
        // a blank value.
        if (userId.isNullOrEmpty()) {
            tvUserId.gone()
        } else {
            tvUserId.show()
            tvUserId.text =
                String.format(getString(R.string.personal_account_id), userInfo?.userId)
        }

        // An empty or null nickname falls back to cmobileno, so a user with no nickname still
        // shows a name. If both are null, the text is set to null and the view is blank.
        val nickname = if (userInfo?.nickname.isNullOrEmpty()) userInfo?.cmobileno else userInfo?.nickname
        tvUserNick.text = nickname

        ivUserAvatar.loadAvatar(userInfo?.avaterUrl)
    }

    override fun onResume() {
        super.onResume()

        val isRsEnabled = Config.instance.isRsEnabled

        // When isRsEnabled is true, the message and delete rows are hidden together with their
        // dividers. Doing this in onResume picks up a flag change each time the screen returns.
        findViewById<View>(R.id.personal_action_message).isGone = isRsEnabled
        findViewById<View>(R.id.personal_action_message_divider).isGone = isRsEnabled
        findViewById<View>(R.id.personal_action_delete).isGone = isRsEnabled
        findViewById<View>(R.id.personal_action_delete_divider).isGone = isRsEnabled

        // This redraws from DataHolder on every resume, so profile data changed while the screen
        // was in the background is shown.
        refreshUserInfo()

    }

    override fun onClick(v: View) {

        v.throttleClick {
            // The click sound plays before the action below only while isRsEnabled is off.
            if (Config.instance.isRsEnabled.not()) {
                SoundEffects.onButtonClick()
            }

            when (v.id) {
                //个人设置（头像和昵称）
                R.id.personal_user_avatar, R.id.personal_user_nick, R.id.personal_action_settings -> {
                    // The avatar, nickname and settings rows all open the same profile screen.
                    ContainerTranslucentActivity.startProfile(context)
                }
                R.id.personal_action_language -> {
                    // The popup takes the clicked row's width and opens directly below it.
                    LanguagePopupWindow.create(requireContext()).setWindowWidth(v.width).showAsDropDown(v)
                }
                //消息通知
                R.id.personal_action_message -> {
                    ContainerActivity.startMailbox(context)
                }

                //删除账号
                R.id.personal_action_delete -> {
                    // The uid comes from Config.instance.userId, not from the DataHolder profile
                    // shown at the top of the screen.
                    val accountId = Config.instance.userId
                    val url = "${DataHolder.h5Url}/deleteAccount/sf1/deleteAccount.html?uid=$accountId"
                    WebActivity.startWithTitleAndUrl(
                        context,
                        getString(R.string.personal_action_delete),
                        url
                    )
                }

                //退出登录
                R.id.personal_action_logout -> {

                    // Logout is dispatched only from the positive button. The negative button and
                    // a touch outside the dialog only close it.
                    CustomDialog
                        .createBuilder(context)
                        .setMessage(getString(R.string.exit_user_tips))
                        .setNegativeButton(this@PersonalFragment.getString(R.string.action_no), null)
                        .setPositiveButton(this@PersonalFragment.getString(R.string.action_yes)) { view ->
                            viewModel.dispatch(PersonalViewModel.ViewModelAction.LogoutAction)
                        }
                        .setCanceledOnTouchOutside(true).create().show()
                }
            }
        }
    }

}
