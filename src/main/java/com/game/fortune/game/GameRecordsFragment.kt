/*
 * Shows a paged list of game records, filtered by a date range picked from radio buttons and a
 * status picked from a spinner. Any filter change clears the list and asks the view model for page
 * 1. Scrolling to the end adds a footer row and asks for the next page. The loading flag is set
 * when a query is dispatched and cleared when an UpdateGameRecords event arrives; while it is set,
 * the filters are disabled and further requests are blocked. The lateinit views are assigned in
 * initViews, so they must be set before requestPage or the observer touches them.
 */
package com.game.fortune.game

import android.graphics.Color
import android.view.View
import android.widget.RadioGroup
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.game.common.base.BaseMVIFragment
import com.game.common.config.Config
import com.game.common.extension.dpToPx
import com.game.common.extension.isRecyclerAdapterEmpty
import com.game.common.mvi.observeEvent
import com.game.common.statuslayout.StatusLayoutManager
import com.game.common.statuslayout.StatusViews
import com.game.common.utils.NetworkMonitor
import com.game.fortune.R
import com.game.fortune.records.CashTime
import com.skydoves.powerspinner.DefaultSpinnerAdapter
import com.skydoves.powerspinner.PowerSpinnerView
import com.fondesa.recyclerviewdivider.dividerBuilder
import unnamed.LoadMoreScrollListener
import unnamed.PageRecord
import unnamed.ViewClickUtils
import unnamed.GameRecord

class GameRecordsFragment : BaseMVIFragment<GameRecordsViewModel>() {

  private val recordAdapter by lazy { GameRecordAdapter(mutableListOf()) }
  private lateinit var titleBar: View
  private lateinit var titleDivider: View
  private lateinit var limitTips: View
  private lateinit var spinner: PowerSpinnerView
  private lateinit var radioGroup: RadioGroup

  // Index of the selected status in the spinner
  private var statusType = 0

  /**
   * True from dispatching a query until its result event arrives; it guards requestPage and the
   * load-more callback.
   */
  private var loading: Boolean = false
  /**
   * Holds the last page that had items and is null after a reset, which blocks load-more until a
   * first page arrives; its currentPage plus one is the next page to request.
   */
  private var pageData: PageRecord<GameRecord>? = null
  /**
   * This default is replaced by Config's recordPageSize in initViews.
   */
  private var pageSize = 5
  private var dateRange = CashTime.TODAY

  private fun onDateRadioChecked(group: RadioGroup, checkedId: Int) {
    val dateRangeNew = when (checkedId) {
      R.id.betting_records_today -> CashTime.TODAY
      R.id.betting_records_yesterday -> CashTime.YESTERDAY
      else -> CashTime.ALL
    }

    // Checking the date that is already active does nothing, so no duplicate reload is made.
    if (dateRangeNew != dateRange) {
      dateRange = dateRangeNew
      resetAndRequestFirstPage()
    }
  }

  override fun observeStates() {
    super.observeStates()
    viewModel.updateFlow.observeEvent(viewLifecycleOwner) { event ->
      if (event is GameRecordsViewModel.Update.UpdateGameRecords) {
        loading = false
        updateControlsEnabled()

        // The load-more footer is removed whether or not the page had items.
        if (recordAdapter.footerAdded) {
          recordAdapter.removeFooter()
        }

        val data = event.pageRecord
        // An empty page shows the empty state only when no rows are loaded yet; otherwise the
        // existing rows and pageData stay as they were.
        if (data?.items.isNullOrEmpty()) {
          if (recordAdapter.isRecyclerAdapterEmpty()) {
            uiManager.showEmpty()
          }
        } else {
          uiManager.showContent()
          pageData = data
          ViewClickUtils.show(titleBar)
          ViewClickUtils.show(titleDivider)
          ViewClickUtils.show(limitTips)
          // Items are appended, so pages pile up in the order received; the list is cleared only
          // by resetAndRequestFirstPage.
          recordAdapter.addAll(data?.items)
        }
      }
    }
  }

  override fun getContentView() = findView<RecyclerView>(R.id.game_records_list)

  override fun getContentLayoutId() = R.layout.fragment_game_records

  override fun createStatusLayoutManager(): StatusLayoutManager = StatusViews.create(context)
    .setContentLayout(getContentView())
    .setEmptyTextRes(R.string.records_empty_tips)
    .setEmptyIcon(R.drawable.ic_status_empty_records)
    .setRetryListener(this).build()

  /**
   * Clears the old rows and hides the header views first, so results for different filters never
   * mix.
   */
  private fun resetAndRequestFirstPage() {
    pageData = null
    ViewClickUtils.gone(titleBar)
    ViewClickUtils.gone(titleDivider)
    ViewClickUtils.gone(limitTips)
    recordAdapter.clear()
    uiManager.showLoading()
    requestPage(1)
  }

  private fun requestPage(pageIndex: Int) {
    // A request made while one is in flight is dropped, not queued.
    if (!loading) {
      loading = true
      updateControlsEnabled()
      viewModel.dispatch(
        GameRecordsViewModel.Action.QueryGameRecords(
          Config.instance.getPlayerType(),
          dateRange, // 日期 1:今天, 2:昨天
          statusType,
          pageIndex,
          pageSize,
        ),
      )
    }
  }

  private fun updateControlsEnabled() {
    spinner.isEnabled = !loading
    radioGroup.children.forEach { it.isEnabled = !loading }
  }

  override fun initViews(rootView: View) {
    pageSize = Config.instance.recordPageSize

    radioGroup = findView<RadioGroup>(R.id.betting_records_radio_group)
    radioGroup.setOnCheckedChangeListener { group, checkedId ->
      onDateRadioChecked(group, checkedId)
    }

    spinner = findView<PowerSpinnerView>(R.id.game_records_status)
    spinner.apply {
      setSpinnerAdapter(DefaultSpinnerAdapter(this))
      val items = resources.getStringArray(R.array.game_records_status).toList()
      setItems(items)

      setOnSpinnerOutsideTouchListener { _, _ -> dismiss() }
      setOnSpinnerItemSelectedListener<String> { _, _, newIndex, _ ->
        if (newIndex == 0) {
          setText(getString(R.string.cash_tab_status))
        }
        // Indexes 1 to 3 keep their value as the status type, and any other index maps to 0.
        val statusTypeNew = when (newIndex) {
          1 -> 1
          2 -> 2
          3 -> 3
          else -> 0
        }
        if (statusTypeNew != statusType) {
          statusType = statusTypeNew
          resetAndRequestFirstPage()
        }
      }
      // Since statusType is already 0, this selection starts no request; the first load comes from
      // loadData.
      selectItemByIndex(0)
    }

    val recyclerView = findView<RecyclerView>(R.id.game_records_list).apply {
      val div = context.dividerBuilder().size(context.dpToPx(0.5f))
        .color(Color.parseColor("#1e2632")).showLastDivider().build()
      div.addTo(this)

      addOnScrollListener(
        LoadMoreScrollListener(
          loadMore = {
            if (!loading && (pageData != null) && pageData!!.hasMore) {
              recordAdapter.addFooter()
              smoothScrollToPosition(recordAdapter.itemCount - 1)
              requestPage(pageData!!.currentPage + 1)
            }
          },
        ),
      )
    }
    recyclerView.adapter = recordAdapter

    titleBar = findView(R.id.betting_records_title_bar)
    titleDivider = findView(R.id.betting_records_title_divider)
    limitTips = findView(R.id.betting_records_limit_tips)

    // With the spinner hidden, statusType stays 0 for every query.
    if (!Config.instance.isRsEnabled) {
      ViewClickUtils.gone(spinner)
    }
  }

  override fun loadData() {
    // When offline, the network error view is shown and no request is made; this fragment is the
    // retry listener.
    if (NetworkMonitor.instance.isConnected) {
      resetAndRequestFirstPage()
    } else {
      uiManager.showNetworkError()
    }
  }
}
