/*
 * Shows the current avatar and a list of choices, both taken from the restored bundle, and returns
 * the chosen avatar's id and URL to the calling activity. initViews uses whatever onRestoreState
 * stored; if nothing was stored, the icon gets a null URL and the adapter a null list. A pick sets
 * RESULT_OK and closes the activity after a short delay, while the close button finishes without
 * setting a result.
 */
package com.game.fortune.profile

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.game.common.base.BaseFragment
import com.game.common.config.Config
import com.game.fortune.R
import com.game.fortune.utils.loadAvatar
import unnamed.SoundEffects
import unnamed.throttleClick

/**
 * Screen for changing the avatar.
 */
class ModifyAvatarFragment : BaseFragment(), View.OnClickListener {

    private var avatarUrl: String? = null
    /**
     * The keys become the avatar ids and the values their URLs; the list order follows HashMap
     * iteration, so it is not a fixed order.
     */
    private var avatarConfigs: HashMap<String, String>? = null

    override fun getContentLayoutId() = R.layout.fragment_modify_avatar

    override fun onRestoreState(bundle: Bundle) {
        super.onRestoreState(bundle)
        avatarUrl = bundle.getString(BUNDLE_DATA_AVATAR_URL)
        // A missing value or one of another type gives null instead of throwing.
        avatarConfigs =
            bundle.getSerializable(BUNDLE_DATA_AVATAR_CONFIGS) as? HashMap<String, String>
    }

    override fun loadData() {
    }

    override fun initViews(rootView: View) {
        (findView(R.id.modify_avatar_icon) as ImageView).loadAvatar(avatarUrl)
        (findView(R.id.modify_avatar_list) as RecyclerView).adapter =
            AvatarAdapter(avatarConfigs?.toList()) { avatarConfig ->
                if (!Config.instance.isRsEnabled) SoundEffects.onButtonClick()

                // The result is set and the activity finished 500 ms after a pick, not
                // immediately; a page closed meanwhile takes no result.
                rootView.postDelayed({
                    // If the fragment has lost its activity when the delay ends, nothing is
                    // returned.
                    activity?.run {
                        val intent = Intent().apply {
                            // The pair from toList holds the map key first and the value second,
                            // so first is the id and second the URL.
                            putExtra(BUNDLE_DATA_AVATAR_ID, avatarConfig.first)
                            putExtra(BUNDLE_DATA_AVATAR_URL, avatarConfig.second)
                        }
                        setResult(Activity.RESULT_OK, intent)
                        finish()
                    }
                }, 500L)
            }

        findView<View>(R.id.modify_avatar_close).setOnClickListener(this)
    }

    @SuppressLint("NonConstantResourceId")
    override fun onClick(v: View) {
        v.throttleClick {
            if (!Config.instance.isRsEnabled) SoundEffects.onButtonClick()
            when (v.id) {
                // Closing here finishes the activity without a result.
                R.id.modify_avatar_close -> activity?.finish()
            }
        }
    }

    companion object {
        private const val BUNDLE_DATA_AVATAR_URL = "com.fortune.extra.avatar_url"
        private const val BUNDLE_DATA_AVATAR_ID = "com.fortune.extra.avatar_id"
        private const val BUNDLE_DATA_AVATAR_CONFIGS = "com.fortune.extra.avatar_configs"
    }
}
