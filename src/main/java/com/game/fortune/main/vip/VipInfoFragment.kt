/*
 * Shows one VIP level's page: level labels, fill progress, four tip texts, and sign-in and
 * cashback bonus cards. newInstance packs the shown level, top level, current level and optional
 * UserVipInfo into arguments, and onRestoreState reads the same keys back from the bundle it is
 * given. Info can arrive through setVipInfo before or after initViews. If the views are not ready
 * yet, binding is held in pendingAction and run at the end of initViews. Card clicks go to a
 * parent VipFragment only when the info is for the current level and the claim check passes.
 */
package com.game.fortune.main.vip

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.os.BundleCompat
import com.game.common.base.BaseFragment
import com.game.common.extension.formatNumber
import com.game.common.extension.parseHtml
import com.game.common.extension.prependCurrency
import com.game.common.widget.CustomDialog
import com.game.fortune.R
import com.game.fortune.container.ContainerActivity
import unnamed.UserVipInfo
import unnamed.throttleClick

class VipInfoFragment : BaseFragment(), View.OnClickListener {

    companion object {
        /**
         * The keys written here must match those read in onRestoreState. info may be null, in
         * which case initViews binds a placeholder built from level and max.
         */
        fun newInstance(level: Int, max: Int, current: Int, info: UserVipInfo?): VipInfoFragment {
            return VipInfoFragment().apply {
                arguments = Bundle().apply {
                    putInt("com.fortune.extra.vip_level", level)
                    putInt("com.fortune.extra.vip_max", max)
                    putInt("com.fortune.extra.vip_current", current)
                    putParcelable("com.fortune.extra.vip_info", info)
                }
            }
        }
    }

    private var vipLevel = 0
    private var vipMax = 0
    /**
     * Compared against a level to decide enabled state: a level at or below this value shows
     * enabled, a higher one disabled.
     */
    private var vipCurrent = 0

    // Binding requested before the views exist, run once initViews has finished
    private var pendingAction: Runnable? = null
    /**
     * Set true only at the end of initViews. Until then the lateinit views are unassigned, and
     * binding would throw.
     */
    private var viewsReady = false

    /**
     * Last info received from arguments or setVipInfo. onClick reads it to decide whether a claim
     * may be requested.
     */
    private var vipInfo: UserVipInfo? = null
    private lateinit var ivCurrentLevel: ImageView
    private lateinit var ivNextLevel: ImageView
    private lateinit var tvCurrentLevel: TextView
    private lateinit var tvNextLevel: TextView
    private lateinit var tvProgressValue: TextView
    private lateinit var progressBar: ProgressBar
    private lateinit var tvVipTips1: TextView
    private lateinit var tvVipTips2: TextView
    private lateinit var tvVipTips3: TextView
    private lateinit var tvVipTips4: TextView
    private lateinit var flSigninCard: View
    private lateinit var flCashbackCard: View
    private lateinit var ivSigninIcon: ImageView
    private lateinit var ivCashbackIcon: ImageView
    private lateinit var ivSigninClaimed: ImageView
    private lateinit var ivCashbackClaimed: ImageView
    private lateinit var tvSigninTitle: TextView
    private lateinit var tvCashbackTitle: TextView
    private lateinit var tvSigninBonus: TextView
    private lateinit var tvCashbackBonus: TextView
    private lateinit var ivCashbackHelp: ImageView
    private lateinit var tvCashbackTomorrow: TextView

    override fun getContentLayoutId(): Int = R.layout.fragment_vip_info

    override fun onRestoreState(bundle: Bundle) {
        super.onRestoreState(bundle)
        vipLevel = bundle.getInt("com.fortune.extra.vip_level")
        vipMax = bundle.getInt("com.fortune.extra.vip_max")
        vipCurrent = bundle.getInt("com.fortune.extra.vip_current")
        vipInfo = BundleCompat.getParcelable(bundle, "com.fortune.extra.vip_info", UserVipInfo::class.java)
    }

    /**
     * Skips only when the views are ready and the new info equals the stored one, using
     * UserVipInfo's own equality. Before the views exist it always stores the info and replaces
     * any earlier pending action, so only the latest info gets bound.
     */
    fun setVipInfo(userVipInfo: UserVipInfo) {
        if (viewsReady && userVipInfo == vipInfo) {
            return
        }
        vipInfo = userVipInfo
        if (!viewsReady) {
            pendingAction = Runnable { bindVipInfo(userVipInfo) }
        } else {
            bindVipInfo(userVipInfo)
        }
    }

    /**
     * Must run only after initViews has assigned every view. Both setVipInfo and initViews guard
     * this through viewsReady.
     */
    private fun bindVipInfo(userVipInfo: UserVipInfo) {
        tvCurrentLevel.text = String.format(
            context!!.getString(R.string.vip_level),
            userVipInfo.ilevel
        )
        tvNextLevel.text = String.format(
            context!!.getString(R.string.vip_level),
            userVipInfo.nextLevel
        )
        // Example: with vipCurrent 3, a label for level 3 stays enabled and one for level 4 is
        // disabled. A null next level also disables the next label and icon.
        tvCurrentLevel.isEnabled = !(userVipInfo.ilevel > vipCurrent)
        ivCurrentLevel.isEnabled = !(userVipInfo.ilevel > vipCurrent)
        tvNextLevel.isEnabled =
            !(userVipInfo.nextLevel == null || userVipInfo.nextLevel > vipCurrent)
        ivNextLevel.isEnabled =
            !(userVipInfo.nextLevel == null || userVipInfo.nextLevel > vipCurrent)
        (tvNextLevel.parent as ViewGroup).visibility =
            if (userVipInfo.isMaxLevel()) View.INVISIBLE else View.VISIBLE
        tvProgressValue.text = String.format(
            getString(R.string.vip_progress),
            formatNumber(userVipInfo.imoneyFetch), formatNumber(userVipInfo.needIfillMoney)
        )
        // Percent of the requirement reached, e.g. 250 of 1000 gives 25. A zero requirement gives
        // 0 instead of a non-finite quotient.
        progressBar.progress = if ((userVipInfo.needIfillMoney == 0.0)) 0 else
            (userVipInfo.imoneyFetch * 100f / userVipInfo.needIfillMoney).toInt()
        tvVipTips1.text = parseHtml(
            String.format(
                getString(R.string.vip_tips_1),
                formatNumber(userVipInfo.signInBouns).prependCurrency()
            )
        )
        tvVipTips2.text = parseHtml(
            String.format(
                getString(R.string.vip_tips_2), formatNumber(userVipInfo.cashBackRate)
            )
        )
        tvVipTips3.text = parseHtml(
            String.format(
                getString(R.string.vip_tips_3),
                formatNumber(userVipInfo.dailayWithdrawMax).prependCurrency()
            )
        )
        tvVipTips4.text = parseHtml(
            String.format(
                getString(R.string.vip_tips_4),
                formatNumber(userVipInfo.totalWithdrawMax).prependCurrency()
            )
        )
        // A bonus card is live only on the page for the user's current level, and only while its
        // claim check allows it.
        val signinEnabled = userVipInfo.isCurrentLevel(vipCurrent) && userVipInfo.canSignIn()
        val cashbackEnabled = userVipInfo.isCurrentLevel(vipCurrent) && userVipInfo.canCashback()
        tvSigninTitle.isEnabled = signinEnabled
        flSigninCard.isEnabled = signinEnabled
        tvCashbackTitle.isEnabled = cashbackEnabled
        flCashbackCard.isEnabled = cashbackEnabled
        // Reads the title colour after its enabled state has been set, so the help icon tint
        // follows that state.
        ivCashbackHelp.imageTintList = ColorStateList.valueOf(tvCashbackTitle.currentTextColor)
        // A flag of 1 marks the bonus as claimed: the icon is dimmed to half opacity and the
        // claimed badge is shown.
        ivSigninIcon.alpha = if ((userVipInfo.isignIn == 1)) 0.5f else 1f
        ivCashbackIcon.alpha = if ((userVipInfo.icashBack == 1)) 0.5f else 1f
        ivSigninClaimed.visibility = if ((userVipInfo.isignIn == 1)) View.VISIBLE else View.GONE
        ivCashbackClaimed.visibility =
            if ((userVipInfo.icashBack == 1)) View.VISIBLE else View.GONE
        tvSigninBonus.text = formatNumber(userVipInfo.signInBouns).prependCurrency()
        tvCashbackBonus.text = formatNumber(userVipInfo.cashBackBouns).prependCurrency()
        tvCashbackTomorrow.text = String.format(
            getString(R.string.vip_cashback_tomorrow),
            formatNumber(userVipInfo.cashBackTomoorowBouns).prependCurrency()
        )
    }

    override fun loadData() {
    }

    override fun initViews(rootView: View) {
        ivCurrentLevel = findView(R.id.vip_current_icon) as ImageView
        ivNextLevel = findView(R.id.vip_next_icon) as ImageView
        tvCurrentLevel = findView(R.id.vip_current_level) as TextView
        tvNextLevel = findView(R.id.vip_next_level) as TextView
        tvProgressValue = findView(R.id.vip_progress_value) as TextView
        progressBar = findView(R.id.vip_progress_bar) as ProgressBar
        tvVipTips1 = findView(R.id.vip_tips_1) as TextView
        tvVipTips2 = findView(R.id.vip_tips_2) as TextView
        tvVipTips3 = findView(R.id.vip_tips_3) as TextView
        tvVipTips4 = findView(R.id.vip_tips_4) as TextView
        flSigninCard = findView(R.id.vip_signin_bonus_card)
        flCashbackCard = findView(R.id.vip_cashback_bonus_card)
        ivSigninIcon = findView(R.id.vip_signin_bonus_icon) as ImageView
        ivCashbackIcon = findView(R.id.vip_cashback_bonus_icon) as ImageView
        ivSigninClaimed = findView(R.id.vip_signin_bonus_claimed) as ImageView
        ivCashbackClaimed = findView(R.id.vip_cashback_bonus_claimed) as ImageView
        tvSigninTitle = findView(R.id.vip_signin_bonus_title) as TextView
        tvCashbackTitle = findView(R.id.vip_cashback_bonus_title) as TextView
        tvSigninBonus = findView(R.id.vip_signin_bonus) as TextView
        tvCashbackBonus = findView(R.id.vip_cashback_bonus) as TextView
        tvCashbackTomorrow = findView(R.id.vip_cashback_bonus_tomorrow) as TextView
        ivCashbackHelp = findView(R.id.vip_cashback_bonus_help) as ImageView
        flSigninCard.setOnClickListener(this)
        flCashbackCard.setOnClickListener(this)
        ivCashbackHelp.setOnClickListener(this)
        findView<View>(R.id.vip_add_cash).setOnClickListener(this)
        // Set before the pending action runs, so a setVipInfo call made during or after this point
        // binds directly.
        viewsReady = true
        if (pendingAction != null) {
            // Binds the info that setVipInfo received before the views existed, then clears the
            // action so it never runs twice.
            pendingAction!!.run()
            pendingAction = null
        } else {
            // With no pending call, binds the info from the arguments, or else a placeholder. For
            // example, level 2 of max 10 gives next level 3, while level 10 of max 10 gives a null
            // next level. The placeholder is not stored in vipInfo, so card clicks do nothing
            // until real info arrives.
            var info = vipInfo
            if (info == null) {
                // No info passed in: show a placeholder built from the level range
                info = UserVipInfo(vipLevel, vipMax, if (vipLevel < vipMax) vipLevel + 1 else null)
            }
            bindVipInfo(info)
        }
    }

    /**
     * One listener serves the recharge button, the help icon and both bonus cards, with the branch
     * chosen by view id.
     */
    override fun onClick(v: View) {
        v.throttleClick {
            if (v.id == R.id.vip_add_cash) {
                // Opens recharge with the fragment's possibly null context, unlike the help
                // branch, which uses requireContext.
                ContainerActivity.startRecharge(context)
            } else if (v.id == R.id.vip_cashback_bonus_help) {
                CustomDialog.createBuilder(requireContext())
                    .setMessage(getString(R.string.vip_cash_bonus_tips))
                    .setPositiveButton(getString(R.string.action_yes), null)
                    .setCancelable(true).create().show()
            } else if (v.id == R.id.vip_signin_bonus_card) {
                // Repeats the same conditions that enabled the card at bind time, using the stored
                // info. The request is only sent when this fragment is nested inside a
                // VipFragment; otherwise the click does nothing.
                if (vipInfo != null && vipInfo!!.isCurrentLevel(vipCurrent) && vipInfo!!.canSignIn()) {
                    val fragment = parentFragment
                    if (fragment is VipFragment) {
                        fragment.requestBonus(VipBonusType.SIGN_IN, vipInfo!!.signInBouns)
                    }
                }
            } else if (v.id ==  R.id.vip_cashback_bonus_card) {
                // Mirrors the sign-in branch for cashback, passing the cashback bonus amount to
                // the parent's request.
                if (vipInfo != null && vipInfo!!.isCurrentLevel(vipCurrent) && vipInfo!!.canCashback()) {
                    val fragment = parentFragment
                    if (fragment is VipFragment) {
                        fragment.requestBonus(VipBonusType.CASH_BACK, vipInfo!!.cashBackBouns)
                    }
                }
            }
        }
    }
}
