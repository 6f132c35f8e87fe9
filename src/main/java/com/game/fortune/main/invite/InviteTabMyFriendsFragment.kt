/*
 * Shows a paged list of invited friends on two tabs, direct and indirect, and keeps each tab's
 * loaded pages so returning to a tab needs no new query. Checking a radio button calls switchTab,
 * which either restores that tab's cached items or clears the list, disables the tabs and asks the
 * view model for page 1. The UpdateInviteFriends event ends the load, re-enables the tabs, drops
 * the load-more footer and appends the page to both the adapter and the tab's cache. Scrolling to
 * the end asks for the next page while hasMore holds and no query is pending.
 */
package com.game.fortune.main.invite

import android.view.View
import android.widget.RadioGroup
import android.widget.TextView
import androidx.core.view.children
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.withResumed
import androidx.recyclerview.widget.RecyclerView
import com.game.common.mvi.observeEvent
import com.game.common.utils.NetworkMonitor
import com.game.fortune.R
import kotlinx.coroutines.launch
import unnamed.InviteInfo
import unnamed.InviteUser
import unnamed.LoadMoreScrollListener
import unnamed.PageRecord
import android.util.SparseArray

class InviteTabMyFriendsFragment : InviteTabFragment() {

    companion object {
        fun create(): InviteTabMyFriendsFragment {
            return InviteTabMyFriendsFragment()
        }
    }

    /**
     * Sent as the query type in every request and used by updateInviteCounts to pick which
     * counters to show.
     */
    private var selectedType = InviteFriendsType.DIRECT
    /**
     * Set in requestPage and cleared only by the UpdateInviteFriends event, so it blocks tab
     * switches and load-more requests while a query is pending.
     */
    private var isLoading  = false
    /**
     * Last page received for the selected tab; the next request uses its currentPage + 1, so after
     * page 2 the list asks for page 3.
     */
    private var currentPageData: PageRecord<InviteUser>? = null
    /**
     * Keyed by query type; an entry is created only when that type's first non-empty page arrives.
     */
    private val tabStates = SparseArray<TabState>()

    private lateinit var usersList: RecyclerView
    private lateinit var radioGroup: RadioGroup
    private lateinit var tvTodayInvited: TextView
    private lateinit var tvTotalInvited: TextView
    private val friendsAdapter = InviteFriendsAdapter(listOf())

    override fun getContentLayoutId(): Int {
        return R.layout.fragment_invite_my_friends
    }

    override fun getContentView(): View {
        return findView(R.id.invite_friends_bonus_list)
    }

    override fun initViews(rootView: View) {
        super.initViews(rootView)

        radioGroup = rootView.findViewById(R.id.invite_friends_radio_group)
        radioGroup.setOnCheckedChangeListener(::onTabChecked)

        tvTodayInvited = findView(R.id.invite_bonus_today_invited)
        tvTotalInvited = findView(R.id.invite_bonus_total_invited)

        usersList = findView<RecyclerView>(R.id.invite_friends_bonus_list).apply {
            addOnScrollListener(LoadMoreScrollListener {
                // Nothing to page through until a first page has arrived for this tab.
                val pageRecord = currentPageData ?: return@LoadMoreScrollListener
                if (!isLoading && pageRecord.hasMore) {
                    // The footer is removed again when the response event arrives, whether or not
                    // it carried items.
                    friendsAdapter.addFooter()
                    usersList.smoothScrollToPosition(friendsAdapter.itemCount - 1)
                    requestPage(pageIndex = pageRecord.currentPage + 1)
                }
            })
            adapter = friendsAdapter
        }

        // select the first tab once the view is resumed
        val owner = lifecycleOwner
        owner.lifecycleScope.launch {
            owner.withResumed {
                // Checking the button fires onTabChecked, so the first load goes through
                // switchTab.
                radioGroup.check(R.id.invite_tab_my_invitation)
            }
        }
    }

    override fun onInviteInfoChanged(inviteInfo: InviteInfo) {
        super.onInviteInfoChanged(inviteInfo)

        updateInviteCounts()
    }

    override fun initEvents() {
        super.initEvents()

        observeEvent(getViewModel().updateState, lifecycleOwner) {
            if (it is InviteViewModel.Update.UpdateInviteFriends) {
                isLoading = false

                // enable tab click
                radioGroup.children.forEach { child -> child.isEnabled = true }

                if (friendsAdapter.footerAdded) { friendsAdapter.removeFooter() }

                // An empty page leaves currentPageData and the cache unchanged, and the empty view
                // appears only when the list has no rows, so an empty later page keeps the rows
                // already shown.
                if (it.pageRecord?.items.isNullOrEmpty()) {
                    if (friendsAdapter.isEmpty()) {
                        uiManager.showEmpty()
                    }
                    return@observeEvent
                }

                uiManager.showContent()
                currentPageData = it.pageRecord
                friendsAdapter.addAll(currentPageData?.items ?: listOf())
                // The event's own queryType picks the cache entry, creating it on first use.
                val tabState = tabStates[it.queryType] ?: TabState().also { state ->
                    tabStates.put(it.queryType, state)
                }
                tabState.page = currentPageData
                // Appending keeps every page loaded so far, in order, for restoring the tab later.
                tabState.items.addAll(currentPageData?.items ?: listOf())
            }
        }
    }

    override fun loadData() {
        super.loadData()

        // With no connection no query is sent and the network error view is shown instead.
        if (NetworkMonitor.getInstance().isConnected) {
            switchTab(selectedType)
        } else {
            uiManager.showNetworkError()
        }
    }

    private fun onTabChecked(group: RadioGroup, checkedId: Int) {
        when (checkedId) {
            R.id.invite_tab_my_invitation -> switchTab(type = InviteFriendsType.DIRECT)
            R.id.invite_tab_friends_invitation -> switchTab(type = InviteFriendsType.INDIRECT)
        }
    }

    private fun switchTab(type: Int) {
        if (isLoading) return

        // The also block stores the new type in selectedType before the cache lookup.
        val tabState = tabStates[type.also { this.selectedType = it }]

        updateInviteCounts()

        currentPageData = tabState?.page
        // A cached tab is shown from memory without a request, and restoring currentPageData lets
        // paging continue after its last loaded page.
        if (tabState?.hasPageItems() == true ) {
            uiManager.showContent()
            friendsAdapter.refresh(newList = tabState.items)
            usersList.scrollToPosition(0)
        } else {
            // disable tab click
            radioGroup.children.forEach { it.isEnabled = false }

            // clear the current list
            friendsAdapter.refresh(newList = listOf())
            uiManager.showLoading()
            // A tab with no cached items starts again from page 1.
            requestPage(1)
        }
    }

    private fun requestPage(pageIndex: Int) {
        isLoading = true
        getViewModel().handleAction(
            InviteViewModel.Action.QueryInviteFriends(
                queryType = selectedType,
                pageIndex = pageIndex
            )
        )
    }

    private fun updateInviteCounts() {
        // Leaves the counters untouched until invite info exists; DIRECT shows the plain counts,
        // INDIRECT the S-suffixed ones, and any other type shows zeros.
        val inviteInfo = getInviteInfo() ?: return
        when(selectedType) {
            InviteFriendsType.DIRECT -> {
                tvTodayInvited.text = inviteInfo.iinviteCountToday.toString()
                tvTotalInvited.text = inviteInfo.iinviteCount.toString()
            }
            InviteFriendsType.INDIRECT -> {
                tvTodayInvited.text = inviteInfo.iinviteCountTodayS.toString()
                tvTotalInvited.text = inviteInfo.iinviteCountS.toString()
            }
            else -> {
                tvTodayInvited.text = "0"
                tvTotalInvited.text = "0"
            }
        }
    }

    class TabState {
        var page: PageRecord<InviteUser>? = null
        var items: MutableList<InviteUser> = mutableListOf()

        /**
         * True only when a page is stored and it left at least one item.
         */
        fun hasPageItems(): Boolean = page != null && items.isNotEmpty()
    }

}
