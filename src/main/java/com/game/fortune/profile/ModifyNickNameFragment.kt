/*
 * Lets the user edit a nickname and returns the trimmed text to the calling activity as an
 * activity result. The value read in onRestoreState is shown in the input by initViews, and the
 * submit click compares the edited text against it. Only a changed, non-blank name is sent back
 * with RESULT_OK. The close button, and submitting an unchanged name, finish the activity without
 * setting a result.
 */
package com.game.fortune.profile

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.core.view.postDelayed
import com.game.common.base.BaseFragment
import com.game.common.config.Config
import com.game.common.extension.showToast
import com.game.fortune.R
import com.gyf.immersionbar.ImmersionBar
import unnamed.SoundEffects
import unnamed.throttleClick

class ModifyNickNameFragment : BaseFragment(), View.OnClickListener {

    private lateinit var nickNameInput: EditText
    /**
     * Holds the starting name from the bundle. When the extra is absent it stays null,
     * setText(null) leaves the field empty, and any non-blank entry then counts as changed.
     */
    private var nickName: String? = null

    override fun onRestoreState(bundle: Bundle) {
        super.onRestoreState(bundle)

        nickName = bundle.getString("com.fortune.extra.nick_name")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ImmersionBar.with(requireActivity())
            .statusBarDarkFont(true)
            .init()

    }

    override fun getContentLayoutId(): Int {
        return R.layout.fragment_modify_nickname
    }

    override fun initViews(rootView: View) {
       nickNameInput = (findViewById(R.id.modify_nickname_input) as EditText).apply {
            this.setText(nickName)

            // length() is the EditText's text length, so the cursor lands after the last
            // character: position 5 for "Alice".
            postDelayed(100) {
                setSelection(length())
            }
        }

        findViewById<View>(R.id.modify_nickname_close).setOnClickListener(this)
        findViewById<View>(R.id.modify_nickname_submit).setOnClickListener(this)
    }

    override fun loadData() {
    }

    override fun onClick(v: View) {
        v.throttleClick {
            // The click sound plays before every click, close included, whenever isRsEnabled is
            // false.
            if (!Config.instance.isRsEnabled) {
                SoundEffects.onButtonClick()
            }

            when (v.id) {
                R.id.modify_nickname_close -> activity?.finish()
                R.id.modify_nickname_submit -> {
                    // Trimming turns "  Bob " into "Bob". Whitespace-only input becomes empty, so
                    // it shows the hint toast and the screen stays open.
                    val nickName = nickNameInput.text?.toString()?.trim()
                    if (nickName.isNullOrEmpty()) {
                        showToast(context, getString(R.string.profile_nickname_hint))
                        return@throttleClick
                    }


                    // An unchanged name skips setResult. The caller then gets the default canceled
                    // result with no data, and its nickname handler ignores that.
                    if (nickName != this@ModifyNickNameFragment.nickName) {
                        val data = Intent().apply {
                            putExtra("com.fortune.extra.nick_name", nickName)
                        }
                        requireActivity().setResult(Activity.RESULT_OK, data)
                    }
                    requireActivity().finish()
                }
            }
        }
    }
}
