/*
 * Shows the invite reward rules for direct and indirect referrals. During initViews it reads the
 * rates and registration bonuses from DataHolder.appConfig and writes each one into its TextView
 * through bindReferRow.
 */
package com.game.fortune.main.invite

import android.view.View
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.annotation.StringRes
import com.game.common.extension.prependCurrency
import com.game.common.extension.formatNumber
import com.game.common.extension.parseHtml
import com.game.fortune.DataHolder
import com.game.fortune.R

class InviteReferNowFragment : InviteTabFragment() {

    companion object {
        fun newInstance(): InviteReferNowFragment {
            return InviteReferNowFragment()
        }
    }

    override fun getContentLayoutId(): Int = R.layout.fragment_invite_refer_now

    override fun initViews(rootView: View) {
        super.initViews(rootView)
        // 直接订单奖励
        val appConfig = DataHolder.appConfig
        // Fill rates are multiplied by 100 before formatting, so a rate of 0.05 reaches the text
        // as 5. Registration bonuses are formatted as amounts with a currency prefix instead.
        bindReferRow(R.id.invite_refer_friends_deposit, R.string.invite_refer_deposit, (appConfig.direct_fill_rate * 100).formatNumber())
        bindReferRow(R.id.invite_refer_friends_registration, R.string.invite_refer_registration, appConfig.direct_register_bonus.formatNumber().prependCurrency())
        // 间接订单奖励
        bindReferRow(R.id.invite_refer_mutual_friends_deposit, R.string.invite_refer_deposit, (appConfig.indirect_fill_rate * 100).formatNumber())
        bindReferRow(R.id.invite_refer_mutual_friends_registration, R.string.invite_refer_registration, appConfig.indirect_register_bonus.formatNumber().prependCurrency())
    }

    // 邀请奖励规则：直接返水 | 直接开户 | 间接返水 | 间接开户
    private fun bindReferRow(@IdRes id: Int, @StringRes resId: Int, value: String) {
        findView<TextView>(id).let {
            // The value fills the placeholder of the string resource, and the result is parsed as
            // HTML, so the resource may carry markup.
            it.text = String.format(getString(resId), value).parseHtml()
        }
    }

}
