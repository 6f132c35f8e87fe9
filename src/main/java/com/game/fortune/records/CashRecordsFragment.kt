/*
 * Shows a paged list of cash records for one cash type, filtered by a time-range radio group and a
 * status spinner. The first load and every filter change go through reloadRecords, which clears
 * the list and asks the view model for page 1. Scrolling near the end asks for the next page while
 * a footer row shows loading. The loading flag is set before each query and cleared when
 * State.UpdateCashRecords arrives. While it is set, both filters are disabled and no further page
 * is requested.
 */
package com.game.fortune.records

import android.os.Bundle
import android.view.View
import android.widget.RadioGroup
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.game.common.base.BaseMVIFragment
import com.game.common.extension.isRecyclerAdapterEmpty
import com.game.common.mvi.observeEvent
import com.game.common.statuslayout.StatusLayoutManager
import com.game.common.statuslayout.StatusViews
import com.game.common.utils.NetworkMonitor
import com.game.fortune.R
import com.game.fortune.records.CashRecordsViewModel.Action
import com.game.fortune.records.CashRecordsViewModel.State
import com.skydoves.powerspinner.DefaultSpinnerAdapter
import com.skydoves.powerspinner.PowerSpinnerView
import unnamed.CashRecord
import unnamed.LoadMoreScrollListener
import unnamed.PageRecord
import unnamed.gone
import unnamed.show

class CashRecordsFragment : BaseMVIFragment<CashRecordsViewModel>() {
    companion object {
        /**
         * The cash type travels in the arguments under the key that onRestoreState reads back.
         */
        fun newInstance(cashType: Int): CashRecordsFragment {
            return CashRecordsFragment().apply {
                arguments = Bundle().apply {
                    putInt("com.fortune.extra.cash_type", cashType)
                }
            }
        }
    }

    /**
     * Lazy, so the adapter reads cashType when it is first used rather than at construction, when
     * cashType is still 0.
     */
    private val cashRecordsAdapter: CashRecordsAdapter by lazy { CashRecordsAdapter(cashType, emptyList()) }
    private var cashType = 0
    /**
     * True from the moment a query is sent until its result arrives.
     */
    private var loading = false
    /**
     * Null after a reload until the first non-empty page arrives; load-more does nothing while it
     * is null.
     */
    private var pageData: PageRecord<CashRecord>? = null
    private lateinit var spinner: PowerSpinnerView
    private lateinit var radioGroup: RadioGroup
    private lateinit var tvHelpTips: TextView
    private lateinit var tvLimitTips: TextView
    private var timeRange = CashTime.TODAY
    /**
     * -1 means no status filter; other values are the isuccess codes the adapter interprets.
     */
    private var statusFilter = -1

    override fun getContentLayoutId(): Int {
        return R.layout.fragment_cash_records
    }

    override fun getContentView(): View {
        return findView(R.id.cash_records_list)
    }

    override fun createStatusLayoutManager(): StatusLayoutManager {
        return StatusViews.create(requireContext())
            .setContentLayout(getContentView())
            .setEmptyTextRes(R.string.records_empty_tips)
            .setEmptyIcon(R.drawable.ic_status_empty_records)
            .setRetryListener(this)
            .build()
    }

    override fun initViews(rootView: View) {
        radioGroup = findView(R.id.cash_records_time_radio_group) as RadioGroup
        radioGroup.setOnCheckedChangeListener(this::onTimeRangeChecked)
        spinner = findView(R.id.cash_records_status) as PowerSpinnerView
        spinner.setSpinnerAdapter(DefaultSpinnerAdapter(spinner))
        val statusList = spinner.resources.getStringArray(R.array.cash_records_status)
            .toList()
        spinner.setItems(statusList)
        spinner.setOnSpinnerOutsideTouchListener { _, _ -> spinner.dismiss() }
        // Maps the spinner index to a status: 0 → -1 (all), 1 → 1, 2 → 2, 3 → 0. The list reloads
        // only when the mapped value changes.
        spinner.setOnSpinnerItemSelectedListener { oldIndex: Int, oldItem: String?, newIndex: Int, _: String ->
            if (newIndex == 0) {
                // Index 0 shows the generic status title instead of the item text.
                spinner.text = getString(R.string.cash_tab_status)
            }
            val newStatus = when (newIndex) {
                0 -> -1
                1 -> 1
                2 -> 2
                3 -> 0
                else -> -1
            }
            if (newStatus != statusFilter) {
                statusFilter = newStatus
                reloadRecords()
            }
        }
        // Index 0 maps to -1, which equals the initial statusFilter, so this first selection does
        // not trigger a reload.
        spinner.selectItemByIndex(0)
        val list = findView(R.id.cash_records_list) as RecyclerView
        list.addOnScrollListener(LoadMoreScrollListener {
            pageData?.let { pageRecord ->
                if (!loading && pageRecord.hasMore) {
                    // The footer is appended and scrolled to before the request, so the loading
                    // row is visible while the next page loads.
                    cashRecordsAdapter.addFooter()
                    list.smoothScrollToPosition(cashRecordsAdapter.itemCount - 1)
                    requestPage(pageRecord.currentPage + 1)
                }
            }
        })
        list.adapter = cashRecordsAdapter
        tvHelpTips = findView(R.id.cash_records_help_tips) as TextView
        tvLimitTips = findView(R.id.cash_records_limit_tips) as TextView
    }

    private fun onTimeRangeChecked(group: RadioGroup?, id: Int) {
        // Any id other than today or yesterday maps to ALL. Re-checking the current range does not
        // reload.
        val newTimeRange = when (id) {
            R.id.cash_records_today -> CashTime.TODAY
            R.id.cash_records_yesterday -> CashTime.YESTERDAY
            else -> CashTime.ALL
        }
        if (newTimeRange != timeRange) {
            timeRange = newTimeRange
            reloadRecords()
        }
    }

    override fun loadData() {
        // When offline, the fragment shows a network error and sends no query.
        if (NetworkMonitor.instance.isConnected) {
            reloadRecords()
        } else {
            uiManager.showNetworkError()
        }
    }

    override fun onRestoreState(bundle: Bundle) {
        super.onRestoreState(bundle)
        cashType = bundle.getInt("com.fortune.extra.cash_type")
    }

    private fun reloadRecords() {
        // Clearing pageData keeps load-more idle until page 1 returns. Both tips stay hidden until
        // records arrive.
        pageData = null
        tvHelpTips.gone()
        tvLimitTips.gone()
        cashRecordsAdapter.clear()
        uiManager.showLoading()
        requestPage(1)
    }

    private fun requestPage(pageIndex: Int) {
        // Drops the call while a query is pending; updateLoadingState also disables the filters
        // meanwhile.
        if (!loading) {
            loading = true
            updateLoadingState()
            viewModel.handleAction(
                Action.QueryCashRecords(
                    cashType, timeRange, statusFilter, pageIndex
                )
            )
        }
    }

    private fun updateLoadingState() {
        spinner.isEnabled = !loading
        // Enables or disables every child of the radio group, not just the checked one.
        radioGroup.children.forEach { it.isEnabled = !loading }
    }

    override fun initEvents() {
        super.initEvents()
        viewModel.stateFlow.observeEvent(lifecycleOwner) {

            when (it) {
                is State.UpdateCashRecords -> {
                    loading = false
                    updateLoadingState()
                    // The footer is removed before new records are appended, so they follow the
                    // earlier rows rather than the footer.
                    if (cashRecordsAdapter.isFooterAdded()) {
                        cashRecordsAdapter.removeFooter()
                    }
                    val records = it.pageRecord?.items
                    // An empty page shows the empty state only when the list has no rows, for
                    // example after a reload with no matches. Otherwise the existing rows and
                    // pageData are kept.
                    if (records.isNullOrEmpty()) {
                        // loaded all records
                        if (cashRecordsAdapter.isRecyclerAdapterEmpty()) {
                            tvHelpTips.gone()
                            tvLimitTips.gone()
                            uiManager.showEmpty()
                        }
                    } else {
                        uiManager.showContent()
                        // Help tips appear only in recharge mode, which is also the only mode
                        // where rows show a help button.
                        if (cashType == CashType.RECHARGE) {
                            tvHelpTips.show()
                        }
                        tvLimitTips.show()
                        pageData = it.pageRecord
                        cashRecordsAdapter.addAll(records)
                    }
                }
                else -> {}
            }
        }
    }
}
