/*
 * Pager adapter whose items are the given tabs. Each position's tab id is passed to
 * InviteFragment.getTabFragment, which returns a cached or new fragment.
 */
package com.game.fortune.main.invite

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

class InviteFragmentAdapter(
    private val tabs: List<Pair<Int, String>>,
    private val inviteFragment: InviteFragment,
    fragment: Fragment
) : FragmentStateAdapter(fragment) {
    override fun createFragment(position: Int): Fragment {
        return inviteFragment.getTabFragment(tabs[position].first)
    }

    override fun getItemCount(): Int {
        return tabs.size
    }

}
