/*
 * Shows the wheel draw history as a paged list that grows as the user scrolls. loadData checks the
 * network and restarts from page 1, and loadPage sends a query action to the view model. The
 * updateFlow observer appends each page, keeps it in pageData and switches the status layout
 * between loading, empty and content. The loading flag is set by loadPage and cleared only by that
 * observer, so it blocks new requests while one is pending.
 */
package com.game.fortune.wheel

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.game.common.base.BaseMVIFragment
import com.game.common.extension.isRecyclerAdapterEmpty
import com.game.common.mvi.observeEvent
import com.game.common.statuslayout.StatusLayoutManager
import com.game.common.statuslayout.StatusViews
import com.game.common.utils.NetworkMonitor
import com.game.fortune.R
import unnamed.LoadMoreScrollListener
import unnamed.PageRecord
import unnamed.ViewClickUtils
import unnamed.WheelRecord

class WheelRecordsFragment : BaseMVIFragment<WheelViewModel>(), View.OnClickListener {

    private val recordAdapter by lazy { WheelLotteryRecordAdapter(emptyList()) }

    private lateinit var titleBar: View

    /**
     * 最近加载的分页数据
     *
     * 注意：页码从 1 开始
     */
    private var pageData: PageRecord<WheelRecord>? = null
    private var loading = false

    override fun observeStates() {
        super.observeStates()

        viewModel.updateFlow.observeEvent(lifecycleOwner) { event ->
            when (event) {
                is WheelViewModel.WheelUpdate.UpdateWheelLotteryRecords -> {
                    loading = false
                    // titleBar is lateinit, so initViews must have run before any update reaches
                    // this observer.
                    ViewClickUtils.gone(titleBar)

                    // The scroll listener may have added a loading row. Removing it first stops
                    // the footer from ending up between the old rows and the new ones.
                    if (recordAdapter.isFooterAdded) {
                        recordAdapter.removeFooter()
                    }
                    val records = event.pageRecord?.items
                    if (records.isNullOrEmpty()) {
                        // The empty view appears only when nothing is listed yet. An empty later
                        // page leaves the existing rows visible, and pageData stays as it was.
                        if (recordAdapter.isRecyclerAdapterEmpty()) {
                            uiManager.showEmpty()
                        }
                        return@observeEvent
                    }

                    uiManager.showContent()
                    pageData = event.pageRecord
                    recordAdapter.addAll(records)
                }

                else -> {}
            }
        }
    }

    private fun resetAndLoad() {
        // pageData is set to null so the scroll listener ignores scrolls until page 1 arrives.
        pageData = null
        recordAdapter.clear()
        uiManager.showLoading()
        loadPage(1)
    }

    private fun loadPage(pageIndex: Int) {
        // Only one query runs at a time. A call made while one is pending is dropped, not queued.
        if (loading) {
            return
        }

        loading = true
        viewModel.handleAction(WheelViewModel.WheelAction.QueryWheelLotteryRecords(pageIndex))
    }

    override fun getContentView(): View = findView(R.id.wheel_records_list)

    override fun getContentLayoutId(): Int = R.layout.fragment_wheel_records

    override fun createStatusLayoutManager(): StatusLayoutManager {
        return StatusViews.create(context)
            .setContentLayout(getContentView())
            .setEmptyTextRes(R.string.records_empty_tips)
            .setEmptyIcon(R.drawable.ic_status_empty_records)
            .setRetryListener(this)
            .build()
    }

    override fun initViews(rootView: View) {
        titleBar = findView(R.id.wheel_records_title_bar)

        val rvRecords = findView<RecyclerView>(R.id.wheel_records_list)
        rvRecords.addOnScrollListener(LoadMoreScrollListener {
            val page = pageData
            // No request is made before a first page has arrived or while one is pending. A false
            // page.hasMore ends paging.
            if (loading || page == null) {
                return@LoadMoreScrollListener
            }
            if (!page.hasMore) return@LoadMoreScrollListener

            recordAdapter.addFooter()
            // addFooter has just appended the footer, so it sits at itemCount - 1 and this scrolls
            // the loading row into view.
            rvRecords.smoothScrollToPosition(recordAdapter.itemCount - 1)
            // The next page counts on from the last loaded one: with currentPage 2 this asks for
            // page 3.
            loadPage(page.currentPage + 1)
        })
        rvRecords.setAdapter(recordAdapter)

        findView<View>(R.id.wheel_records_close).setOnClickListener(this)
    }

    override fun loadData() {
        if (NetworkMonitor.instance.isConnected()) {
            resetAndLoad()
        } else {
            uiManager.showNetworkError()
        }
    }

    // Implement OnClickListener methods.

    override fun onClick(v: View) {
        ViewClickUtils.throttleClick(v) {
            when (v.id) {
                R.id.wheel_records_close -> {
                    activity?.finish()
                }
            }
        }
    }
}
