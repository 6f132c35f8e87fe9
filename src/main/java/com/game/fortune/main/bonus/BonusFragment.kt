/*
 * Shows the bonus tab as a toolbar screen titled from a string resource, whose content area holds
 * a roulette fragment and which loads no data of its own.
 */
package com.game.fortune.main.bonus

import android.view.View
import com.game.common.extension.addFragment
import com.game.fortune.R
import com.game.fortune.main.wallet.WalletViewModel
import unnamed.ToolbarFragment

class BonusFragment : ToolbarFragment<WalletViewModel>() {

    override fun initViews(rootView: View) {
        super.initViews(rootView)

        // Goes through childFragmentManager, so the roulette is nested under this fragment rather
        // than the activity.
        childFragmentManager.addFragment(R.id.fragment_content, RouletteFragment.newInstance())
    }

    override fun getToolbarTitle(): CharSequence {
        return getString(R.string.main_navigation_bonus)
    }

    override fun getContentLayoutId(): Int {
        return R.layout.fragment_container
    }

    override fun loadData() {

    }

    companion object {
        fun create(): BonusFragment {
            return BonusFragment()
        }
    }
}
