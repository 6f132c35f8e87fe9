/*
 * Hosts the invite tabs in a ViewPager2 linked to a TabLayout, and passes the view model's invite
 * data down to them. initViews builds the visible tab list. loadData asks the view model for
 * invite info and share items. observeStates caches each update and pushes it to every tab
 * fragment created so far. Tab fragments are made lazily through getTabFragment, which
 * InviteFragmentAdapter calls, and they get the cached values when created, so a tab made after an
 * update still sees it.
 */
package com.game.fortune.main.invite

import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.game.common.AppsFlyerHelper
import com.game.common.config.Config
import com.game.common.extension.setOverScrollNever
import com.game.common.mvi.observeEvent
import com.game.fortune.DataHolder
import com.game.fortune.R
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import unnamed.InviteInfo
import unnamed.ShareItem
import unnamed.ToolbarFragment

class InviteFragment : ToolbarFragment<InviteViewModel>() {

    override fun getContentLayoutId(): Int = R.layout.fragment_invite

    private var inviteInfo: InviteInfo? = null
    private var shareItems: List<ShareItem>? = null
    /**
     * Keyed by tab id (0 to 3), not by pager position; it holds each tab fragment once it has been
     * created.
     */
    private val tabFragments = mutableMapOf<Int, InviteTabFragment>()
    private lateinit var tabLayoutMediator: TabLayoutMediator

    companion object {
        fun newInstance(): InviteFragment {
            return InviteFragment()
        }
    }

    override fun initViews(rootView: View) {
        super.initViews(rootView)

        AppsFlyerHelper.logEvent("openshare")

        val tabTitles = mutableListOf(
            0 to getString(R.string.invite_tab_top_rank),
            1 to getString(R.string.invite_tab_refer_now),
            2 to getString(R.string.invite_tab_my_rewards),
            3 to getString(R.string.invite_tab_my_friends)
        )

        // Index 0 can be removed twice. With isRsEnabled false, both the top-rank and refer-now
        // tabs go, leaving my rewards and my friends. With it true and show_invite_top not 0, only
        // top rank goes.
        if (DataHolder.appConfig.show_invite_top != 0 || !Config.instance.isRsEnabled) {
            tabTitles.removeAt(0)
        }

        if (!Config.instance.isRsEnabled) {
            tabTitles.removeAt(0)
        }
        val tabLayout: TabLayout = findView(R.id.invite_tab_layout)
        val viewPager: ViewPager2 = findView(R.id.invite_view_pager)
        viewPager.setOverScrollNever()
        // The adapter maps each pager position to a tab id, so positions shift after removals
        // while the ids stay fixed.
        viewPager.adapter = InviteFragmentAdapter(
            tabTitles,
            this,
            fragment
        )

        // A view made again gets a mediator of its own, the last one having been detached with its view
        if (!::tabLayoutMediator.isInitialized || !tabLayoutMediator.isAttached) {
            //通过TabLayoutMediator关联ViewPager2与TabLayout实现TabLayout随着滑动状态进行切换
            tabLayoutMediator =
                TabLayoutMediator(tabLayout, viewPager) { tab: TabLayout.Tab, position: Int ->
                    val tabTitle = tabTitles[position]
                    tab.tag = tabTitle.first
                    tab.text = tabTitle.second
                }
            tabLayoutMediator.attach()
        }
    }

    override fun loadData() {
        viewModel.handleAction(InviteViewModel.Action.QueryInviteInfo)
        viewModel.handleAction(InviteViewModel.Action.QueryInviteShare)
    }

    fun getTabFragment(tab: Int): Fragment {
        var tabFragment = tabFragments[tab]
        if (tabFragment == null) {
            tabFragment = when (tab) {
                0 -> InviteTabTopRankFragment.newInstance()
                1 -> InviteReferNowFragment.newInstance()
                2 -> InviteTabMyRewardsFragment.newInstance()
                3 -> InviteTabMyFriendsFragment.create()
                else -> throw IllegalArgumentException("TabLayout doesn't have this tab.")
            }
            // A new tab fragment gets the view model and whatever invite info and share items have
            // arrived, either of which may still be null.
            tabFragment.attachViewModel(viewModel)

            tabFragment.setInviteInfo(inviteInfo)
            tabFragment.setShareInfos(shareItems)
            tabFragments[tab] = tabFragment
        }
        return tabFragment
    }

    override fun observeStates() {
        super.observeStates()
        // Each update replaces the cached value first, so tabs created later pick it up in
        // getTabFragment.
        observeEvent(viewModel.updateState, lifecycleOwner) {
            when (it) {
                is InviteViewModel.Update.UpdateInviteInfo -> {
                    inviteInfo = it.inviteInfo
                    for (f in tabFragments) {
                        f.value.setInviteInfo(it.inviteInfo)
                    }
                }

                is InviteViewModel.Update.UpdateInviteShare -> {
                    shareItems = it.shareInfos
                    for (f in tabFragments) {
                        f.value.setShareInfos(it.shareInfos)
                    }
                }

                else -> {}
            }
        }
    }

    fun inviteViewModel(): InviteViewModel = viewModel

    override fun onDestroyView() {
        super.onDestroyView()
        // Requires that initViews has already set the mediator, since reading an unset lateinit
        // throws.
        tabLayoutMediator.detach()
    }
}
