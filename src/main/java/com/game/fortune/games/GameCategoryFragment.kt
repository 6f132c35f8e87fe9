/*
 * Shows a category's games in a three-column paged grid, filtered by a tab, by a company picked
 * from a horizontal list, and by an optional search keyword. Each combination of those filters
 * with the category id forms a key from buildRecordKey. loadGameList first looks that key up in
 * GameHelper's page cache, and only asks the view model for a page when the cache has no games.
 * Results come back through updateFlow and are drawn only if their key still matches the current
 * filters. Tab and company choices interact: in some states, picking one sets the filter and moves
 * the other control instead of loading directly.
 */
package com.game.fortune.games

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.core.os.BundleCompat
import androidx.core.view.ViewCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.game.common.AppsFlyerHelper
import com.game.common.base.BaseMVIFragment
import com.game.common.extension.isRecyclerAdapterEmpty
import com.game.common.mvi.observeEvent
import com.game.fortune.R
import com.game.fortune.utils.ItemViewType
import com.jeremyliao.liveeventbus.LiveEventBus
import kotlin.math.max
import unnamed.GameActionListener
import unnamed.GameCategory
import unnamed.GameInfo
import unnamed.GameSelectListener
import unnamed.LoadMoreScrollListener
import unnamed.PageRecord
import unnamed.throttleClick
import unnamed.hideKeyboard

class GameCategoryFragment : BaseMVIFragment<GameCategoryViewModel>(), View.OnClickListener,
    GameActionListener, GameSelectListener {

    /**
     * Defaults to -1 when absent; initViews selects company position tabPosition + 1, because
     * index 0 is the category entry, so the default lands on that entry and 2 lands on position 3.
     */
    private var tabPosition: Int = 0
    private var gameCategory: GameCategory? = null
    /**
     * True from a search click until a list result arrives or the cache serves it; while set,
     * clearSearchInput leaves the typed text alone during the tab and company resets that the
     * search itself triggers.
     */
    private var searching: Boolean = false
    /**
     * Blocks a second page request while one is outstanding; set by every loadGamePage call and
     * cleared only by a matching result or a cache hit.
     */
    private var loadingMore: Boolean = false
    private var currentTab: String? = ""
    /**
     * Starts as "" rather than null, and the two differ: selectTab only loads directly when
     * companyId is null (or the tab is "").
     */
    private var companyId: String? = ""
    private var categoryId: String? = null
    private var searchKeyword: String? = null

    /**
     * Page state for the list on screen; its currentPage and hasMore drive the scroll-to-load-more
     * request.
     */
    private var pageRecord: PageRecord<GameInfo>? = null

    private lateinit var searchInput: EditText
    private lateinit var searchButton: ImageView
    private lateinit var tabRadioGroup: RadioGroup
    private lateinit var gameInfoList: RecyclerView
    private lateinit var companyList: RecyclerView

    private val gameInfoAdapter by lazy { GameInfoAdapter(emptyList()) }
    private val companyAdapter by lazy { GameCompanyAdapter(mutableListOf()) }

    override fun getContentLayoutId(): Int = R.layout.fragment_game_category

    override fun getContentView(): View = findView(R.id.game_info_list)

    override fun onRestoreState(args: Bundle) {
        super.onRestoreState(args)
        tabPosition = args.getInt("com.fortune.extra.tab_position", -1)
        gameCategory = BundleCompat.getParcelable(args, "com.fortune.extra.game_category", GameCategory::class.java)
        categoryId = gameCategory?.id
    }

    override fun observeStates() {
        super.observeStates()
        observeEvent(viewModel.updateFlow, lifecycleOwner) { event ->
            when (event) {
                is GameCategoryViewModel.CategoryEvent.UpdateGameList -> {
                    searching = false
                    // A result whose key no longer matches the filters is not drawn, but it still
                    // reaches the caching step below.
                    if (event.pageRecordId == buildRecordKey()) {
                        loadingMore = false
                        pageRecord = event.pageRecord
                        gameInfoAdapter.clearItems()
                        // An empty page replaces the content with the empty or error view only
                        // when nothing else is shown; otherwise the existing rows stay.
                        if (pageRecord?.items.isNullOrEmpty()) {
                            if (gameInfoAdapter.isRecyclerAdapterEmpty()) {
                                if (event.success) uiManager.showEmpty() else uiManager.showError()
                            }
                            return@observeEvent
                        }
                        uiManager.showContent()
                        event.pageRecord?.apply {
                            // Page 1 replaces the rows and later pages append, so page 3 adds to
                            // what pages 1 and 2 showed.
                            if (currentPage == 1) {
                                gameInfoAdapter.refresh(items)
                            } else {
                                gameInfoAdapter.addAll(items)
                            }
                        }
                    }
                    // Favorite listings (tab "3") are not cached
                    if (event.pageRecordId?.split("-")?.firstOrNull() != GameTab.FAVORITE && !event.pageRecord?.items.isNullOrEmpty()) {
                        // The non-null assertion holds because the condition above already
                        // required non-empty items, which implies a non-null pageRecord.
                        GameHelper.putGamePageRecord(event.pageRecordId, event.pageRecord!!)
                    }
                }
                is GameViewModel.UpdateEvent.UpdateGameDetail -> event.gameDetail?.apply {
                    val context = this@GameCategoryFragment.context
                    // The detail gets the id and title of the tapped game before it is opened and
                    // logged.
                    gameId = event.gameInfo.id
                    gameName = event.gameInfo.itemTitle
                    GameHelper.openGame(context, this)
                    AppsFlyerHelper.logEvent(
                        "enter_game",
                        mapOf(
                            "gameId" to event.gameInfo.id,
                            "gameName" to event.gameInfo.itemTitle,
                            "gameType" to event.gameInfo.itemType
                        )
                    )
                }
                is GameViewModel.UpdateEvent.UpdateGameFavorite -> {
                    // The row is refreshed at the position stored on the GameInfo, and the change
                    // is broadcast so other screens can update their copy.
                    gameInfoAdapter.notifyItemChanged(event.gameInfo.position)
                    LiveEventBus.get<GameInfo>("com.fortune.action.game_favorite_changed")
                        .post(event.gameInfo)
                }
            }
        }
    }

    override fun onGameFavoriteClick(adapter: GameInfoAdapter, gameInfo: GameInfo) {
        viewModel.handleAction(GameViewModel.GameAction.GameFavoriteAction(gameInfo))
    }

    override fun onGameClick(gameCategory: GameCategory?, gameInfo: GameInfo) {
        viewModel.handleAction(GameViewModel.GameAction.QueryGameDetail(gameInfo))
    }

    /**
     * Resets the keyword, the input text, the keyboard and the focus, unless a search is in
     * progress.
     */
    private fun clearSearchInput() {
        if (!searching) {
            searchKeyword = null
            searchInput.setText(null)
            hideKeyboard(searchInput)
            searchInput.clearFocus()
        }
    }

    /**
     * With no tab set, or when the chosen entry has no id, the list reloads only if the company
     * really changed; otherwise the company is stored and the "all" tab is checked, leaving the
     * load to the tab listener.
     */
    override fun onCompanySelected(data: GameInfo) {
        clearSearchInput()
        if (currentTab == "" || data.id == null) {
            if (companyId != data.id) {
                companyId = data.id
                loadGameList()
            }
        } else {
            companyId = data.id
            tabRadioGroup.check(R.id.game_tab_all)
        }
    }

    override fun initViews(rootView: View) {
        searchInput = findView(R.id.game_name_input)
        searchButton = findView(R.id.game_action_search)
        searchButton.setOnClickListener(this)

        // The category itself is inserted at index 0 ahead of its games, so company positions are
        // shifted by one.
        val companys: MutableList<GameInfo> =
            gameCategory?.games?.toMutableList() ?: mutableListOf()
        companys.add(
            0, GameInfo(
                itemTitle = gameCategory?.itemTitle,
                logoUrl = gameCategory?.imgUrl
            )
        )

        gameInfoAdapter.setGameCategory(gameCategory)
        gameInfoAdapter.setGameActionListener(this)
        companyAdapter.refresh(companys)
        companyAdapter.selectionListener = this

        val menuArrow = findView<View>(R.id.game_company_arrow)
        gameInfoList = findView<RecyclerView>(R.id.game_info_list).apply {
            val gridLayoutManager = GridLayoutManager(context, 3, GridLayoutManager.VERTICAL, false)
            gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                // Data items take one of the three columns; any other view type, such as a
                // load-more footer, spans the whole row, and a lookup failure falls back to one
                // column.
                override fun getSpanSize(position: Int): Int {
                    return try {
                        val type = gameInfoAdapter.getItemViewType(position)
                        if (ItemViewType.isDataType(type)) 1 else gridLayoutManager.spanCount
                    } catch (e: Exception) {
                        1
                    }
                }
            }
            layoutManager = gridLayoutManager
            addOnScrollListener(LoadMoreScrollListener {
                // Example: with currentPage 2, hasMore true and no request pending, the footer is
                // shown and scrolled to, and page 3 is requested under the current key.
                pageRecord?.takeIf { !loadingMore && it.hasMore }?.let {
                    gameInfoAdapter.showLoadMore()
                    smoothScrollToPosition(gameInfoAdapter.itemCount - 1)
                    loadGamePage(buildRecordKey(), it.currentPage + 1)
                }
            })
            adapter = gameInfoAdapter
        }

        companyList = findView<RecyclerView>(R.id.game_company_list).apply {
            adapter = companyAdapter
            // The arrow is shown while the last company is not fully visible
            if (!ViewCompat.isLaidOut(this) || this.isLayoutRequested) {
                val companyListView = this
                val arrowVisibility = object : View.OnLayoutChangeListener {

                    override fun onLayoutChange(
                        view: View,
                        left: Int,
                        top: Int,
                        right: Int,
                        bottom: Int,
                        oldLeft: Int,
                        oldTop: Int,
                        oldRight: Int,
                        oldBottom: Int
                    ) {
                        // Removing itself first makes the check run once, not on every later
                        // layout.
                        view.removeOnLayoutChangeListener(this)
                        val lastVisibleItemPosition =
                            (companyListView.layoutManager as LinearLayoutManager).findLastCompletelyVisibleItemPosition()
                        val lastPosition = companyAdapter.itemCount - 1
                        // Example: with six entries and index 3 as the last fully visible one, 3
                        // differs from 5, so the arrow shows.
                        menuArrow.isVisible = lastVisibleItemPosition != lastPosition
                    }
                }
                this.addOnLayoutChangeListener(arrowVisibility)
            } else {
                val lastVisibleItemPosition =
                    (layoutManager as LinearLayoutManager).findLastCompletelyVisibleItemPosition()
                val lastPosition = companyAdapter.itemCount - 1
                menuArrow.isVisible = lastVisibleItemPosition != lastPosition
            }
        }

        val tabMapping = mapOf(
            R.id.game_tab_all to GameTab.ALL,
            R.id.game_tab_hot to GameTab.HOT,
            R.id.game_tab_recent to GameTab.RECENT,
            R.id.game_tab_favorite to GameTab.FAVORITE
        )

        tabRadioGroup = findView<RadioGroup>(R.id.game_tab_radio_group).apply {
            setOnCheckedChangeListener { _, checkedId ->
                if (findViewById<RadioButton>(checkedId).isChecked) {
                    when {
                        checkedId == R.id.game_tab_all -> (parent as HorizontalScrollView).fullScroll(View.FOCUS_LEFT)
                        checkedId == R.id.game_tab_favorite -> (parent as HorizontalScrollView).fullScroll(View.FOCUS_RIGHT)
                    }
                    selectTab(tabMapping[checkedId])
                }
            }
        }
        // Checking the first tab is what starts the first load, so initial data comes from here
        // rather than from loadData.
        tabRadioGroup.check(R.id.game_tab_all)
        companyAdapter.selectPosition(tabPosition + 1)
    }

    override fun loadData() = Unit

    /**
     * Page 1 clears the grid and shows the loading view; later pages keep the rows and rely on the
     * footer.
     */
    private fun loadGamePage(
        pageRecordId: String,
        pageIndex: Int
    ) {
        loadingMore = true
        if (pageIndex == 1) {
            gameInfoAdapter.clear()
            uiManager.showLoading()
        }
        viewModel.handleAction(
            GameCategoryViewModel.CategoryAction.QueryGameList(
                pageRecordId,
                currentTab,
                companyId,
                categoryId,
                searchKeyword,
                pageIndex
            )
        )
    }

    private fun selectTab(tab: String?) {
        clearSearchInput()
        // With an empty tab or no company, the list reloads only if the tab changed; otherwise the
        // tab is stored and the company list jumps back to its first entry.
        if (tab == "" || companyId == null) {
            if (tab != currentTab) {
                currentTab = tab
                loadGameList()
            }
        } else {
            currentTab = tab
            companyList.scrollToPosition(0)
            companyAdapter.selectPosition(0)
        }
    }

    /**
     * A cache hit also restores pageRecord, so scrolling continues from the cached page; on a miss
     * the page index is at least 1, e.g. no cache gives page 1.
     */
    private fun loadGameList() {
        val pageRecordId = buildRecordKey()
        val cache = GameHelper.getGamePageRecord(pageRecordId)
        pageRecord = cache?.pageRecord
        val pageIndex = max(1, pageRecord?.currentPage ?: 1)
        if (cache?.games.isNullOrEmpty()) {
            loadGamePage(pageRecordId, pageIndex)
        } else {
            // A request still out for the filters left no longer holds up this list's next page
            loadingMore = false
            searching = false
            uiManager.showContent()
            gameInfoAdapter.refresh(cache?.games)
        }
    }

    override fun onClick(v: View) {
        // Clicks are throttled, and an empty keyword does nothing; the tab, company and list reset
        // run before searchKeyword is set, so any load they trigger still uses the old keyword.
        v.throttleClick {
            when (v.id) {
                R.id.game_action_search -> {
                    val keyword = searchInput.text?.toString()
                    if (keyword.isNullOrEmpty()) return@throttleClick
                    hideKeyboard(searchInput)
                    searching = true
                    currentTab = ""
                    companyId = null
                    tabRadioGroup.check(R.id.game_tab_all)
                    companyList.scrollToPosition(0)
                    companyAdapter.selectPosition(0)
                    searchKeyword = keyword
                    loadGameList()
                }
            }
        }
    }

    /**
     * Null parts appear as the text "null"; e.g. tab "1", company "7", category "2" and no keyword
     * give "1-7-2-null". The first segment is the tab that the caching check reads back.
     */
    private fun buildRecordKey() = StringBuilder().apply {
        append(currentTab)
        append('-')
        append(companyId)
        append('-')
        append(categoryId)
        append('-')
        append(searchKeyword)
    }.toString()
}
