/*
 * Base fragment for an invite tab that keeps share items and invite info and shows the share items
 * in a RecyclerView. Data that arrives before the view is ready is wrapped in Runnables in tasks,
 * replayed once in onViewCreated, and the queue is then cleared. Subclasses react to invite info
 * through onInviteInfoChanged and may extend observeViewModel, which attachViewModel defers until
 * the fragment is resumed.
 */
package com.game.fortune.main.invite

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.withResumed
import androidx.recyclerview.widget.RecyclerView
import com.game.common.base.BaseFragment
import com.game.common.mvi.observeEvents
import com.game.common.statuslayout.StatusLayoutManager
import com.game.common.statuslayout.StatusViews
import com.game.fortune.R
import kotlinx.coroutines.launch
import unnamed.InviteInfo
import unnamed.ShareItem

abstract class InviteTabFragment : BaseFragment() {

    lateinit var shareList: RecyclerView

    // Work queued until the view is ready, run in onViewCreated
    val tasks by lazy { mutableListOf<Runnable>() }

    private val inviteShareAdapter by lazy { InviteShareAdapter(emptyList()) }

    private lateinit var viewModel: InviteViewModel
    private var shareInfos: List<ShareItem>? = null
    private var inviteInfo: InviteInfo? = null

    /**
     * Observation waits in lifecycleScope until the fragment is resumed, so requireActivity in
     * observeViewModel is called while resumed.
     */
    fun attachViewModel(viewModel: InviteViewModel) {
        this.viewModel = viewModel
        lifecycleScope.launch {
            withResumed {
                observeViewModel()
            }
        }
    }

    fun getViewModel(): InviteViewModel {
        // Falls back to the parent InviteFragment when attachViewModel was not called; the cast
        // throws if the parent is null or another type.
        if (!this::viewModel.isInitialized) {
            this.viewModel = (parentFragment as InviteFragment).inviteViewModel()
        }
        return this.viewModel
    }

    fun setShareInfos(shareInfos: List<ShareItem>?) {
        // Null or empty lists are ignored, so an earlier non-empty list is kept and never cleared
        // here.
        if (shareInfos.isNullOrEmpty()) return
        this.shareInfos = shareInfos
        if (!this@InviteTabFragment::shareList.isInitialized) {
            tasks.add(Runnable {
                showShareInfos(shareInfos)
            })
        } else {
            showShareInfos(shareInfos)
        }
    }

    /**
     * The list's parent container is hidden for an empty list and shown otherwise.
     */
    fun showShareInfos(shareInfos: List<ShareItem>) {
        inviteShareAdapter.refresh(shareInfos)
        (shareList.parent as ViewGroup).visibility =
            if (shareInfos.isEmpty()) View.GONE else View.VISIBLE
    }

    fun setInviteInfo(inviteInfo: InviteInfo?) {
        if (inviteInfo == null) return
        this.inviteInfo = inviteInfo
        // Same queue-or-run pattern as setShareInfos, but gated by isViewReady rather than by
        // shareList.
        if (!isViewReady) {
            tasks.add(Runnable {
                onInviteInfoChanged(inviteInfo)
            })
        } else {
            onInviteInfoChanged(inviteInfo)
        }
    }

    open fun onInviteInfoChanged(inviteInfo: InviteInfo) {
    }

    fun getInviteInfo(): InviteInfo? {
        return inviteInfo
    }

    override fun loadData() {
    }

    open fun observeViewModel() {
        viewModel.eventFlow.observeEvents(
            activity = requireActivity(),
            lifecycleOwner = lifecycleOwner,
            uiManager = uiManager
        )
    }

    override fun createStatusLayoutManager(): StatusLayoutManager {
        return StatusViews.create(requireContext())
            .setContentLayout(getContentView())
            .setEmptyTextHidden(true)
            .setEmptyIcon(R.drawable.ic_status_empty_records)
            .setRetryListener(this)
            .build()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Tasks run in the order they were added; queued showShareInfos calls read shareList, so
        // it must be set before this point.
        if (tasks.isNotEmpty()) {
            tasks.forEach { it.run() }
            tasks.clear()
        }
    }

    override fun initViews(rootView: View) {
        val view = findViewById(R.id.invite_share_list) as RecyclerView
        view.adapter = inviteShareAdapter
        // Hides the container while no share items are stored; a later setShareInfos makes it
        // visible again.
        if (shareInfos.isNullOrEmpty()) {
            (view.parent as ViewGroup).visibility = View.GONE
        }
        this.shareList = view
    }
}
