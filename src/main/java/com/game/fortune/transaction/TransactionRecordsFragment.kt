/*
 * Shows the ledger as a paged list driven by three filters. The two radio groups and the type list
 * each call updateFilter, which reloads from page 1 only when a value has actually changed.
 * Requests go out through requestPage, which the loading flag limits to one at a time and which
 * disables the radio buttons while it runs. Each UpdateTransactionRecords event clears the flag
 * and removes the load-more footer. It then either appends the page and keeps it in pageData for
 * the next scroll, or shows the empty status when nothing is listed.
 */
package com.game.fortune.transaction

import android.view.View
import android.widget.RadioGroup
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.game.common.base.BaseMVIFragment
import com.game.common.extension.isRecyclerAdapterEmpty
import com.game.common.mvi.observeEvent
import com.game.common.statuslayout.StatusLayoutManager
import com.game.common.statuslayout.StatusViews
import com.game.common.utils.NetworkMonitor
import com.game.fortune.R
import com.game.fortune.records.CashTime
import com.game.fortune.transaction.TransactionRecordsViewModel.Action
import com.game.fortune.transaction.TransactionRecordsViewModel.RecordsEvent
import unnamed.ItemSelectListener
import unnamed.LoadMoreScrollListener
import unnamed.PageRecord
import unnamed.TransactionRecord
import unnamed.TransactionType as TypeItem

/**
 * The account ledger: records filtered by account, transaction type and day, loaded page by page
 * (opened by ContainerActivity.startTransactions).
 */
class TransactionRecordsFragment : BaseMVIFragment<TransactionRecordsViewModel>() {

    private val recordsAdapter by lazy { TransactionRecordsAdapter(emptyList()) }
    private val typeAdapter by lazy { TransactionTypeAdapter(emptyList()) }
    private lateinit var timeGroup: RadioGroup
    private lateinit var accountGroup: RadioGroup
    /**
     * True from the moment a request is sent until its result arrives. Both requestPage and the
     * scroll listener check it.
     */
    private var loading = false
    /**
     * The last page that had records. It is null before the first such page and after a reload,
     * and while it is null the scroll listener asks for nothing.
     */
    private var pageData: PageRecord<TransactionRecord>? = null

    @AccountType
    private var accountType = AccountType.ALL

    @TransactionType
    private var bizType = TransactionType.ALL

    @CashTime
    private var timeRange = CashTime.TODAY

    override fun getContentLayoutId(): Int = R.layout.fragment_transaction_records

    override fun getContentView(): View = findView(R.id.transaction_records_list)

    override fun createStatusLayoutManager(): StatusLayoutManager {
        return StatusViews.create(requireContext())
            .setContentLayout(getContentView())
            .setEmptyTextRes(R.string.records_empty_tips)
            .setEmptyIcon(R.drawable.ic_status_empty_records)
            .setRetryListener(this)
            .build()
    }

    override fun initViews(rootView: View) {
        timeGroup = findView(R.id.transaction_records_time_radio_group)
        // Any button other than yesterday counts as today.
        timeGroup.setOnCheckedChangeListener { _, id ->
            updateFilter(time = if (id == R.id.transaction_records_yesterday) CashTime.YESTERDAY else CashTime.TODAY)
        }
        accountGroup = findView(R.id.transaction_records_account_radio_group)
        // An unknown button id falls back to all accounts.
        accountGroup.setOnCheckedChangeListener { _, id ->
            updateFilter(account = when (id) {
                R.id.transaction_records_account_deposit -> AccountType.RECHARGE
                R.id.transaction_records_account_winnings -> AccountType.WINNING
                else -> AccountType.ALL
            })
        }

        // Each type label becomes an item of key and label. The key is the type code that the
        // query later receives.
        typeAdapter.refresh(TransactionType.getTypeLabels(requireContext()).map { TypeItem(it.key, it.value) })
        // Picking the chosen type again hands back the adapter's "all" entry (type 0).
        typeAdapter.listener = ItemSelectListener { updateFilter(type = it?.type ?: TransactionType.ALL) }
        (findView(R.id.transaction_records_types) as RecyclerView).adapter = typeAdapter

        val list = findView(R.id.transaction_records_list) as RecyclerView
        list.addOnScrollListener(LoadMoreScrollListener {
            // More is loaded only after a page with records, when no request is pending and that
            // page reports more. For example, with currentPage 2 and hasMore true, a scroll to the
            // end adds the footer, scrolls to it, and asks for page 3.
            pageData?.let { pageRecord ->
                if (!loading && pageRecord.hasMore) {
                    recordsAdapter.addFooter()
                    list.smoothScrollToPosition(recordsAdapter.itemCount - 1)
                    requestPage(pageRecord.currentPage + 1)
                }
            }
        })
        list.adapter = recordsAdapter
    }

    override fun initEvents() {
        super.initEvents()
        viewModel.recordEventFlow.observeEvent(lifecycleOwner) {
            when (it) {
                is RecordsEvent.UpdateTransactionRecords -> {
                    // The flag is cleared before anything else, so the filters are enabled again
                    // even when the page is empty.
                    loading = false
                    updateLoadingState()
                    recordsAdapter.removeFooter()
                    val records = it.pageRecord?.items
                    // An empty page that follows earlier pages leaves the list as it is; only an
                    // empty adapter gets the empty status.
                    if (records.isNullOrEmpty()) {
                        if (recordsAdapter.isRecyclerAdapterEmpty()) {
                            uiManager.showEmpty()
                        }
                    } else {
                        uiManager.showContent()
                        pageData = it.pageRecord
                        recordsAdapter.addAll(records)
                    }
                }
            }
        }
    }

    override fun loadData() {
        // When offline at start, the network error shows and no request is sent.
        if (NetworkMonitor.instance.isConnected) {
            reloadRecords()
        } else {
            uiManager.showNetworkError()
        }
    }

    private fun updateFilter(account: Int = accountType, type: Int = bizType, time: Int = timeRange) {
        // Unchanged values do nothing, so a radio group that reports the same choice causes no
        // reload.
        if (account != accountType || type != bizType || time != timeRange) {
            accountType = account
            bizType = type
            timeRange = time
            reloadRecords()
        }
    }

    private fun reloadRecords() {
        // pageData is cleared so the scroll listener cannot page through the old filter before
        // page 1 returns.
        pageData = null
        recordsAdapter.clear()
        uiManager.showLoading()
        requestPage(1)
    }

    private fun requestPage(pageIndex: Int) {
        // A call made while a page is loading is dropped, not queued.
        if (!loading) {
            loading = true
            updateLoadingState()
            viewModel.handleAction(Action.QueryTransactionRecords(accountType, bizType, timeRange, pageIndex))
        }
    }

    /** The filters take no input while a page loads */
    private fun updateLoadingState() {
        (timeGroup.children + accountGroup.children).forEach { it.isEnabled = !loading }
    }
}
