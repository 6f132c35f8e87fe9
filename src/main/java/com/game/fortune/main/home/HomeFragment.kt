/*
 * Drives the home screen: a user header, a banner, a scrolling award ticker, a horizontal strip of
 * category tabs and one list that shows either the games of all categories or a paged grid of
 * favourites. Data comes in two ways: actions dispatched to the view model come back as updates
 * handled in initEvents, and app-wide bus events are handled by the on… callbacks. loadData first
 * shows cached categories, hall data and account values, then requests fresh copies. A domain
 * configuration must exist before any request; if it is missing, loading waits until the domain
 * event arrives. Several flags make the wheel, surprise and mobile-binding popups open at most
 * once per fragment instance. Switching to the favourites tab changes both the adapter and the
 * layout manager, and the category scroll position is kept so it can be restored afterwards.
 */
package com.game.fortune.main.home

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.AdapterViewFlipper
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.edit
import androidx.core.view.doOnLayout
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.game.common.AppExecutors
import com.game.common.AppsFlyerHelper
import com.game.common.MediaPlayerManager
import com.game.common.config.Config
import com.game.common.extension.formatNumber
import com.game.common.extension.isRecyclerAdapterEmpty
import com.game.common.extension.setOverScrollNever
import com.game.common.mvi.observeEvent
import com.game.common.utils.NetworkMonitor
import com.game.fortune.DataHolder
import com.game.fortune.R
import com.game.fortune.container.ContainerActivity
import com.game.fortune.container.ContainerTranslucentActivity
import com.game.fortune.games.GameHelper
import com.game.fortune.games.GameInfoAdapter
import com.game.fortune.games.GameViewModel
import com.game.fortune.profile.BindMobileDialog
import com.game.fortune.profile.BindMobileFragment
import com.game.fortune.utils.ItemViewType
import com.game.fortune.utils.WebSocketHelper
import com.game.fortune.utils.loadAvatar
import com.google.android.material.appbar.AppBarLayout
import com.jeremyliao.liveeventbus.LiveEventBus
import com.youth.banner.Banner
import com.youth.banner.indicator.CircleIndicator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.min
import unnamed.AccountBalance
import unnamed.AppConfig
import unnamed.AppManager
import unnamed.BackgroundTaskLauncher
import unnamed.CategoryTabListener
import unnamed.DomainConfig
import unnamed.GameActionListener
import unnamed.GameCategory
import unnamed.GameHallData
import unnamed.GameInfo
import unnamed.LoadMoreScrollListener
import unnamed.SoundEffects
import unnamed.OnGameFavoriteListener
import unnamed.PageRecord
import unnamed.PositionSmoothScroller
import unnamed.ToolbarFragment
import unnamed.UserInfo
import unnamed.UserVipInfo
import unnamed.gone
import unnamed.invisible
import unnamed.show
import unnamed.throttleClick

/**
 * 首页
 */
class HomeFragment : ToolbarFragment<HomeViewModel>(),
    View.OnClickListener,
    GameActionListener,
    OnGameFavoriteListener,
    CategoryTabListener {
    /**
     * Set when loadData stops because no domain is available yet; the domain-config event clears
     * it and runs loadData again. Only the first domain event after that deferral reloads.
     */
    private var pendingDomainLoad: Boolean = false
    /**
     * Marks the favourites list as stale after a favourite change happens outside the favourites
     * tab. Opening that tab then reloads page 1, and the next favourites-list result clears the
     * flag.
     */
    private var favoriteRefreshPending: Boolean = false

    private lateinit var tvUserId: TextView
    private lateinit var tvUserVip: TextView
    private lateinit var tvUserBalance: TextView
    private lateinit var ivUserAvatar: ImageView
    private lateinit var tvAddMoney: TextView
    private lateinit var tvCashback: TextView
    private lateinit var tvMessageCount: TextView
    private lateinit var ivCategoryPrevious: ImageView
    private lateinit var ivCategoryNext: ImageView
    private lateinit var banner: Banner<GameHallData.HallItem, HomeBannerAdapter>
    private lateinit var appBarLayout: AppBarLayout
    private lateinit var awardFlipper: AdapterViewFlipper

    /**
     * Internal rather than private, so code elsewhere in the module can reach the tab strip, as it
     * can with categoryLayoutManager and updateCategoryArrows.
     */
    internal lateinit var categoryList: RecyclerView

    private lateinit var gameInfoList: RecyclerView
    private lateinit var homeRewardCenter: View
    private lateinit var homeSurprisePackages: View

    private var homeData: GameHallData? = null

    /**
     * Horizontal manager for the category tab strip; updateCategoryArrows reads its visible
     * positions.
     */
    internal lateinit var categoryLayoutManager: LinearLayoutManager
    /**
     * Three-column grid, used only while the favourites tab is selected.
     */
    private lateinit var gameInfoLayoutManager: GridLayoutManager
    /**
     * Vertical manager for the all-categories list. It is put back when the user leaves the
     * favourites tab.
     */
    private lateinit var gameCategoryLayoutManager: LinearLayoutManager
    /**
     * Created on the first playRewardAnimation call and reused afterwards, so at most one set
     * animates the two event buttons.
     */
    private var eventsAnimatorSet: AnimatorSet? = null

    private val bannerAdapter by lazy(BannerAdapterProvider)
    private val gameCategoryTabAdapter by lazy(GameCategoryTabAdapterProvider)
    private val gameCategoryAdapter by lazy(GameCategoryAdapterProvider)
    private val gameFavoriteAdapter by lazy(GameFavoriteAdapterProvider)
    private val awardBroadcastAdapter by lazy(AwardBroadcastAdapterProvider)

    /**
     * This flag and surprisePopupShown keep each popup to one automatic opening per fragment
     * instance, even when the update arrives again on every resume.
     */
    private var wheelPopupShown: Boolean = false
    private var categories: List<GameCategory>? = null
    private var selectedCategory: GameCategory? = null
    private var surprisePopupShown: Boolean = false
    /**
     * Set when a favourites page is requested and cleared when the list result arrives. While it
     * is set, the load-more listener does nothing, so one page is never requested twice.
     */
    private var loadingGames: Boolean = false
    private var mobileBindingShown: Boolean = false
    private var favoriteTabSelected: Boolean = false
    /**
     * Last favourites page received. Its currentPage and hasMore decide which page the load-more
     * listener asks for next.
     */
    private var gamePage: PageRecord<GameInfo>? = null
    /**
     * The adapter whose favourite button was clicked last, so the favourite result can update or
     * remove the row in that same list.
     */
    private var lastGameAdapter: GameInfoAdapter? = null
    /**
     * Adapter position and top pixel offset of the first visible category row, saved before
     * switching to favourites and applied once on the way back.
     */
    private var categoryScrollState: Pair<Int, Int>? = null

    /**
     * Posted on tvCashback to run when the cashback period ends. It requests hall data and balance
     * again, and that leads back into updateCashback.
     */
    private val cashbackRefresher = Runnable { refreshUserData() }

    /** 注册一个用于绑定手机号的 Activity 结果回调 */
    private val bindMobileLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            val mobile = result.data?.getStringExtra("com.fortune.extra.mobile")
            // Only a non-empty mobile number in the result counts as a successful binding; a
            // cancelled screen leaves the user info as it is.
            if (!mobile.isNullOrEmpty()) {
                //绑定成功后重新获取用户信息
                viewModel.dispatch(HomeViewModel.Action.RequestUserInfo)
            }
        }

    private fun refreshUserData() {
        viewModel.dispatch(HomeViewModel.Action.RequestHallData)
        viewModel.dispatch(HomeViewModel.Action.RefreshAccountBalance)
    }

    /**
     * A null payload is ignored. A non-null config is always stored, but it reloads the page only
     * if an earlier loadData was deferred for lack of a domain.
     */
    private fun onDomainConfigChanged(value: Any?) {
        val domainConfig = value as DomainConfig?
        if (domainConfig != null) {
            DataHolder.updateDomainConfig(domainConfig)
            if (pendingDomainLoad) {
                pendingDomainLoad = false
                loadData()
            }
        }
    }

    private fun storeAppConfig(value: Any?) {
        DataHolder.updateAppConfig(value as AppConfig?)
    }

    /**
     * The payload is not read; the event only triggers a balance refresh. Hall data is asked for
     * as well only while the cached balance reports cashActiveTime above 1000. A null cached
     * balance counts as 0, so no hall request is made.
     */
    private fun onBalanceUpdated(value: Any?) {
        viewModel.dispatch(HomeViewModel.Action.RefreshAccountBalance)
        val info = DataHolder.accountBalance
        if ((info?.cashActiveTime ?: 0L) > 1000L) {
            viewModel.dispatch(HomeViewModel.Action.RequestHallData)
        }
    }

    /**
     * A null user normally triggers a new request instead of showing placeholders. With the
     * emulator flag set, the null value goes through and the header shows "--".
     */
    private fun onUserInfoUpdated(value: Any?) {
        val userInfo = value as UserInfo?
        if (userInfo == null && !Config.instance.isEmulatorFlag) {
            viewModel.dispatch(HomeViewModel.Action.RequestUserInfo)
            return
        }
        showUserInfo(userInfo)
    }

    /**
     * Unlike the other handlers, this one casts to a non-null GameInfo. A game that is
     * un-favourited and was not in the loaded favourites list does not mark that list stale.
     */
    private fun onFavoriteChanged(value: Any?) {
        val gameInfo = value as GameInfo
        if (gameInfo.favorite || gameFavoriteAdapter.datas.any { it.id == gameInfo.id }) {
            favoriteRefreshPending = true
        }
    }

    /**
     * The app-config channel is observed as sticky, so a config posted before this fragment
     * registered is still delivered. The domain and favourite channels use the fragment itself as
     * owner, while the others use lifecycleOwner.
     */
    override fun initObservers() {
        super.initObservers()
        LiveEventBus.get<Any>("com.fortune.action.domain_config").observe(this, ::onDomainConfigChanged)
        LiveEventBus.get<Any>("com.fortune.action.init_app_config").observeSticky(lifecycleOwner, ::storeAppConfig)
        LiveEventBus.get<Any>("com.fortune.action.update_user_balance").observe(lifecycleOwner, ::onBalanceUpdated)
        LiveEventBus.get<Any>("com.fortune.action.update_user_info").observe(lifecycleOwner, ::onUserInfoUpdated)
        LiveEventBus.get<Any>("com.fortune.action.game_favorite_changed").observe(this, ::onFavoriteChanged)
    }

    /**
     * Releases app-wide player, resource and socket state together with this view, and stops the
     * reward pulse.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        AppManager.releaseResources()
        MediaPlayerManager.release()
        WebSocketHelper.disconnect()
        cancelRewardAnimation()
    }

    override fun initEvents() {
        super.initEvents()
        viewModel.updateFlow.observeEvent(lifecycleOwner) {
            when (it) {
                is HomeViewModel.Update.UpdateGameConfig -> {
                    // An empty or null game config puts the whole page in the empty state, and the
                    // tabs are left untouched.
                    val gameConfig = it.gameConfig
                    if (gameConfig.isNullOrEmpty()) {
                        uiManager.showEmpty()
                        return@observeEvent
                    }
                    uiManager.showContent()
                    showCategories(gameConfig)
                }

                is HomeViewModel.Update.UpdateHallData -> {
                    showHomeData(it.gameHallData)
                    // Written on the disk executor so the main thread does not wait on storage.
                    AppExecutors.executeOnDiskIO { DataHolder.saveGameHallData(it.gameHallData!!) }
                }

                is HomeViewModel.Update.UpdateGameCategory -> {
                    val gameCategory = it.gameCategory
                    if (gameCategory.isNullOrEmpty()) {
                        // On an empty result, the error or empty page is shown only if no
                        // categories are on screen yet. A failed refresh therefore leaves the
                        // older content in place.
                        if (gameCategoryAdapter.isRecyclerAdapterEmpty()) {
                            if (it.exception != null) {
                                uiManager.showError()
                            } else {
                                uiManager.showEmpty()
                            }
                        }
                        return@observeEvent
                    }
                    uiManager.showContent()
                    showCategories(gameCategory)
                    AppExecutors.executeOnDiskIO { DataHolder.saveGameCategory(gameCategory) }
                }

                is HomeViewModel.Update.UpdateAwardBroadcast -> {
                    val awardBroadcasts =
                        it.awardBroadcasts
                    // With no broadcasts the ticker is hidden but keeps its space (invisible
                    // rather than gone).
                    if (awardBroadcasts.isNullOrEmpty()) {
                        awardFlipper.invisible()
                        return@observeEvent
                    }
                    awardFlipper.show()
                    val datas = awardBroadcasts.toMutableList()
                    //如果只存在一条，则自动补全一条
                    if (datas.size == 1) {
                        // A single broadcast is doubled so the flipper has two items to switch
                        // between; for example [A] becomes [A, A].
                        datas.addAll(datas)
                    }
                    awardBroadcastAdapter.refresh(datas)
                }

                is HomeViewModel.Update.UpdateUserInfo -> {
                    DataHolder.userInfo = it.userInfo
                    showUserInfo(it.userInfo)
                    Config.instance.saveUserInfo(it.userInfo)
                    //刷新声音
                    MediaPlayerManager.setMusicEnabled(Config.instance.isSoundOn)
                    // When Rs is off, the balance field shows the local coin count instead of an
                    // account balance.
                    if (Config.instance.userId.isNotEmpty() && !Config.instance.isRsEnabled) {
                        tvUserBalance.text = AppManager.coins.toString()
                    }
                    //显示绑定手机号码对话框
                    // The binding dialog appears at most once per fragment instance, and only
                    // while no mobile number is set.
                    if (it.userInfo.cmobileno.isNullOrEmpty() && Config.instance.isRsEnabled && !mobileBindingShown) {
                        // The flag is set before the dialog opens, so a second user-info update
                        // arriving while the dialog is up cannot open another one.
                        mobileBindingShown = true
                        BindMobileDialog.create(requireContext()).setConsumer { _ ->
                            val intent = ContainerTranslucentActivity.buildIntent(
                                requireContext(),
                                null,
                                BindMobileFragment::class.java
                            )
                            bindMobileLauncher.launch(intent)
                        }.show()
                    }
                }

                is HomeViewModel.Update.UpdateAccountBalance -> {
                    DataHolder.accountBalance = it.accountBalance
                    updateAccountBalance(it.accountBalance)
                    updateCashback()
                }

                is HomeViewModel.Update.UpdateVipSignOrCash -> {
                    DataHolder.vipInfo = it.userVipInfo
                    showVipLevel(it.userVipInfo)
                }

                is HomeViewModel.Update.UpdateRechargeOptions -> {
                    DataHolder.rechargeOptions = it.rechargeOption
                    updateCashback()
                }

                is HomeViewModel.Update.UpdateMessageUnReadCount -> {
                    // The badge is capped at 99, so 150 unread shows "99". At zero the badge
                    // becomes invisible but keeps its layout space.
                    tvMessageCount.text = min(it.count, 99).toString()
                    tvMessageCount.visibility =
                        if (it.count > 0) View.VISIBLE else View.INVISIBLE
                }

                is HomeViewModel.Update.UpdateRewardTasks -> {
                    val show = Config.instance.isRsEnabled && !it.basicTasks.isNullOrEmpty()
                    if (show) homeRewardCenter.show() else homeRewardCenter.gone()
                    // The pulse depends on whether either event button is visible, so this update
                    // and the surprise update can each start or stop it.
                    if (homeRewardCenter.visibility == View.VISIBLE || homeSurprisePackages.visibility == View.VISIBLE) {
                        playRewardAnimation()
                    } else {
                        cancelRewardAnimation()
                    }
                }

                is HomeViewModel.Update.UpdateSurprisePackages -> {
                    DataHolder.surprisePackages = it.surprisePackages
                    val show = Config.instance.isRsEnabled && !it.surprisePackages.isNullOrEmpty()
                    if (show) homeSurprisePackages.show() else homeSurprisePackages.gone()
                    if (show && !surprisePopupShown) {
                        // Clears the config flag at the moment the popup is launched
                        // automatically.
                        Config.instance.querySurprisePackagesOnLoad = false
                        ContainerTranslucentActivity.startSurprise(requireContext())
                        surprisePopupShown = true
                    }
                    if (homeRewardCenter.visibility == View.VISIBLE || homeSurprisePackages.visibility == View.VISIBLE) {
                        playRewardAnimation()
                    } else {
                        cancelRewardAnimation()
                    }
                }

                is HomeViewModel.Update.UpdateWheelConfig -> {
                    DataHolder.wheelConfig = it.wheelConfig
                    val wheel = it.wheelConfig
                    // The wheel popup needs Rs enabled and an active wheel config with values. The
                    // config is cached in DataHolder even when the popup is not shown.
                    val show =
                        Config.instance.isRsEnabled && wheel != null && wheel.isActive && wheel.hasValues()
                    if (show && !wheelPopupShown) {
                        Config.instance.queryWheelConfigOnLoad = false
                        ContainerTranslucentActivity.startWheel(requireContext())
                        wheelPopupShown = true
                    }
                }

                is GameViewModel.UpdateEvent.UpdateGameDetail -> {
                    val gameDetail = it.gameDetail
                    // Arrives after onGameClick asked for details of a game that had no URL. The
                    // list item's id and title are copied into the detail before the game opens
                    // and the entry is logged.
                    if (gameDetail != null) {
                        gameDetail.gameId = it.gameInfo.id
                        gameDetail.gameName = it.gameInfo.itemTitle
                        GameHelper.openGame(requireContext(), gameDetail)
                        AppsFlyerHelper.logEvent(
                            "enter_game", mapOf(
                                "gameId" to it.gameInfo.id,
                                "gameName" to it.gameInfo.itemTitle,
                                "gameType" to it.gameInfo.itemType
                            )
                        )
                    }
                }

                is GameViewModel.UpdateEvent.UpdateGameFavorite -> {
                    // On the favourites tab, a toggled game is removed from the list it was
                    // clicked in. If the favourites list becomes empty this way, page 1 is
                    // requested again.
                    if (favoriteTabSelected) {
                        //从收藏列表中移除，列表为空时重新加载
                        lastGameAdapter?.remove(it.gameInfo)
                        if (lastGameAdapter == gameFavoriteAdapter && gameFavoriteAdapter.isEmpty) {
                            loadGames(1)
                        }
                    } else {
                        // On other tabs, only the clicked row is redrawn at its stored position.
                        // The favourites list is marked stale if it may now gain or lose this
                        // game.
                        lastGameAdapter?.notifyItemChanged(it.gameInfo.position)
                        if (it.gameInfo.favorite || gameFavoriteAdapter.datas.any { info -> info.id == it.gameInfo.id }) {
                            favoriteRefreshPending = true
                        }
                    }
                }

                is GameViewModel.UpdateEvent.UpdateGameFavoriteIds -> {
                    if (favoriteTabSelected) {
                        if (!gameFavoriteAdapter.isEmpty) {
                            // On the favourites tab, every favourites row is redrawn so its marker
                            // matches the new id set.
                            gameFavoriteAdapter.notifyItemRangeChanged(
                                0,
                                gameFavoriteAdapter.itemCount
                            )
                        }
                    } else {
                        val categories = categories
                        if (categories != null && categories.isNotEmpty()) {
                            // Otherwise only the first category that reports isHot is redrawn; if
                            // there is none, nothing changes.
                            val index = categories.indexOfFirst { it.isHot() }
                            if (index != -1) gameCategoryAdapter.notifyItemChanged(index)
                        }
                    }
                }

                is GameViewModel.UpdateEvent.UpdateGameFavoriteList -> {
                    // Results arriving after leaving the favourites tab are dropped, the request
                    // being over all the same.
                    loadingGames = false
                    if (!favoriteTabSelected) return@observeEvent
                    favoriteRefreshPending = false
                    // Removes the load-more footer before the page's items are applied.
                    if (gameFavoriteAdapter.hasLoadMore()) {
                        gameFavoriteAdapter.stopLoadMore()
                    }
                    val record = it.pageRecord
                    if (record == null || record.items.isNullOrEmpty()) {
                        // A missing or empty page shows the empty state and leaves gamePage
                        // unchanged.
                        gameFavoriteAdapter.showEmpty()
                        return@observeEvent
                    }
                    gamePage = record
                    // Page 1 replaces the list and later pages append. For example, pages 1, 2 and
                    // 3 of 20 items build a 60-row grid.
                    if (record.currentPage == 1) {
                        gameFavoriteAdapter.refresh(record.items!!)
                    } else {
                        gameFavoriteAdapter.addAll(record.items!!)
                    }
                }
            }
        }
    }

    /**
     * Reads the first attached child, not the first adapter item. If no child is attached, the
     * previously saved state is kept.
     */
    private fun saveCategoryScroll() {
        val firstChild = gameCategoryLayoutManager.getChildAt(0)
        if (firstChild != null) {
            val idx = gameCategoryLayoutManager.getPosition(firstChild)
            val offset = firstChild.top
            categoryScrollState = idx to offset
        }
    }

    /**
     * Keeps the list for the favourites-list lookups and reloads both the tab strip and the
     * category list. Any previous tab selection is cleared before the refresh.
     */
    private fun showCategories(categories: List<GameCategory>) {
        this.categories = categories
        if (!gameCategoryTabAdapter.isRecyclerAdapterEmpty()) {
            //取消之前的选定状态
            gameCategoryTabAdapter.selectItem(null)
        }
        gameCategoryTabAdapter.refresh(categories)

        //显示分类数据
        gameInfoList.adapter = gameCategoryAdapter
        gameCategoryAdapter.refresh(categories)

        //更新导航按钮状态
        updateCategoryArrows()

        // The category already flagged as selected is preferred. Otherwise the first one is
        // flagged, which changes that shared object, and an empty list selects nothing.
        var selectedCategory = categories.firstOrNull { it.selected }
        if (selectedCategory == null) {
            selectedCategory = categories.firstOrNull()
            selectedCategory?.selected = true
        }

        //选中分类，默认第一个
        if (selectedCategory != null) {
            gameCategoryTabAdapter.selectItem(selectedCategory)
        }
    }

    override fun onDestroyViewFragment() {
        super.onDestroyViewFragment()
        cancelRewardAnimation()
    }

    /**
     * Keeps the hall data and passes only the banner items to the banner. A null value clears the
     * banner.
     */
    private fun showHomeData(gameHallData: GameHallData?) {
        homeData = gameHallData
        //显示Banner
        bannerAdapter.setDatas(gameHallData?.banner?.item)
    }

    /**
     * Acts only while the favourites tab is open; otherwise a reload would replace data that is
     * not on screen.
     */
    override fun onReloadFavorites() {
        if (favoriteTabSelected) {
            loadGames(1)
        }
    }

    /**
     * Switching to favourites saves the category scroll, swaps in the grid and the favourites
     * adapter, and loads page 1 if the data is stale, empty or never loaded. Switching back swaps
     * the managers again only when needed and restores the saved scroll once.
     */
    override fun onCategorySelected(data: GameCategory, manual: Boolean) {
        if (!Config.instance.isRsEnabled) {
            SoundEffects.onButtonClick()
        }
        selectedCategory = data
        favoriteTabSelected = data.isFavorite()
        //选择游戏分类
        val recyclerView = gameInfoList
        if (favoriteTabSelected) {
            saveCategoryScroll()
            gameInfoList.layoutManager = gameInfoLayoutManager
            gameInfoList.adapter = gameFavoriteAdapter
            if (favoriteRefreshPending || gameFavoriteAdapter.isEmpty || !gameFavoriteAdapter.isDataLoaded) {
                loadGames(1)
            }
        } else {
            if (gameInfoList.adapter !is GameCategoryAdapter) {
                gameInfoList.layoutManager = gameCategoryLayoutManager
                gameInfoList.adapter = gameCategoryAdapter
                categoryScrollState?.let { (pos, off) ->
                    gameCategoryLayoutManager.scrollToPositionWithOffset(pos, off)
                    categoryScrollState = null
                }
            }
        }
        // A tap by the user collapses the app bar. For a category, the list also scrolls to that
        // section 50 ms later through a posted runnable.
        if (manual) {
            appBarLayout.setExpanded(false)
            if (!favoriteTabSelected) {
                //延时滚动到相应的位置
                recyclerView.postDelayed(ScrollToPositionRunnable(recyclerView, data), 50L)
            }
        }
    }

    /**
     * With Rs on, each resume refreshes everything and restarts the pulse, after requesting the
     * app config first if none is cached. With Rs off, the local coin balance is shown and the
     * pulse is stopped. User info is requested on every resume unless the emulator flag is set.
     */
    override fun onResume() {
        super.onResume()
        if (Config.instance.isRsEnabled) {
            if (DataHolder.appConfig.isEmpty()) {
                //如果本地数据为空则需要重新请求一下应用配置
                BackgroundTaskLauncher.queryAppConfig()
            }
            viewModel.dispatch(HomeViewModel.Action.RefreshAll)
            playRewardAnimation()
        } else {
            if (Config.instance.userId.isNotEmpty()) {
                tvUserBalance.text = AppManager.coins.toString()
            }
            cancelRewardAnimation()
        }
        if (!Config.instance.isEmulatorFlag) {
            viewModel.dispatch(HomeViewModel.Action.RequestUserInfo)
        }
    }

    /**
     * The loading state appears only for a first page that has never loaded. A reload of a list
     * that already has data keeps the old rows until the result replaces them.
     */
    private fun loadGames(pageIndex: Int) {
        loadingGames = true
        val adapter = gameFavoriteAdapter
        if (pageIndex == 1 && !adapter.isDataLoaded) {
            adapter.showLoading()
        }
        viewModel.dispatch(GameViewModel.GameAction.QueryGameFavoriteList(pageIndex))
    }

    /**
     * Both buttons scale 1.0 to 1.1 and back over 1000 ms, after a 500 ms start delay. When the
     * set ends or is cancelled, a new call is posted 1000 ms later. That call checks visibility
     * again, so the loop stops only once both buttons are not visible.
     */
    private fun playRewardAnimation() {
        if (homeRewardCenter.visibility == View.VISIBLE || homeSurprisePackages.visibility == View.VISIBLE) {
            var animatorSet = eventsAnimatorSet
            if (animatorSet == null) {
                animatorSet = AnimatorSet()
                eventsAnimatorSet = animatorSet

                val rewardScaleX = ObjectAnimator.ofFloat(
                    homeRewardCenter, View.SCALE_X,
                    1.0f, 1.1f, 1.0f,
                )
                val rewardScaleY = ObjectAnimator.ofFloat(
                    homeRewardCenter, View.SCALE_Y,
                    1.0f, 1.1f, 1.0f,
                )
                val surpriseScaleX = ObjectAnimator.ofFloat(
                    homeSurprisePackages, View.SCALE_X,
                    1.0f, 1.1f, 1.0f,
                )
                val surpriseScaleY = ObjectAnimator.ofFloat(
                    homeSurprisePackages, View.SCALE_Y,
                    1.0f, 1.1f, 1.0f,
                )

                // 同时播放缩放动画
                animatorSet.playTogether(
                    rewardScaleX,
                    rewardScaleY,
                    surpriseScaleX,
                    surpriseScaleY
                )
                animatorSet.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        rootView.postDelayed({ playRewardAnimation() }, 1000L)
                    }

                    override fun onAnimationCancel(animation: Animator) {
                        super.onAnimationCancel(animation)
                        rootView.postDelayed({ playRewardAnimation() }, 1000L)
                    }
                })
                animatorSet.setDuration(1000)
            }
            // isStarted is also true during the start delay, so repeated calls from updates and
            // onResume do not restart a running pulse.
            if (!animatorSet.isStarted) {
                animatorSet.setStartDelay(500)
                animatorSet.start()
            }
        }
    }

    /**
     * Remembers which list the click came from before the request, because the result refers to
     * that adapter.
     */
    override fun onGameFavoriteClick(adapter: GameInfoAdapter, gameInfo: GameInfo) {
        lastGameAdapter = adapter
        viewModel.dispatch(GameViewModel.GameAction.GameFavoriteAction(gameInfo))
    }

    /**
     * Cancelling ends the current cycle, but the listener still posts a new attempt, which only
     * pulses again if a button is visible.
     */
    private fun cancelRewardAnimation() {
        eventsAnimatorSet?.cancel()
    }

    /**
     * A game with a URL opens directly; one without a URL first requests its details, which arrive
     * as UpdateGameDetail. A non-game item opens its category page at the item's position, and
     * nothing happens when there is no category.
     */
    override fun onGameClick(
        category: GameCategory?,
        gameInfo: GameInfo
    ) {
        if (!Config.instance.isRsEnabled) {
            SoundEffects.onButtonClick()
        }
        if (gameInfo.isGame()) {
            if (gameInfo.gameUrl.isNullOrEmpty()) {
                viewModel.dispatch(GameViewModel.GameAction.QueryGameDetail(gameInfo))
            } else {
                GameHelper.openGame(requireContext(), gameInfo.toGameDetail())
            }
        } else {
            if (category != null) {
                ContainerActivity.startGameCategory(
                    requireContext(),
                    category,
                    gameInfo.position
                )
            }
        }
    }

    /**
     * The formatted text is shown and also stored in preferences as a string. A null balance is
     * still passed to formatNumber.
     */
    private fun updateAccountBalance(accountBalance: AccountBalance?) {
        val balance = accountBalance?.ibalancetotal.formatNumber()
        tvUserBalance.text = balance
        Config.instance.preferences.edit { putString("com.fortune.key.account_balance", balance) }
    }

    /**
     * Any earlier refresh timer is removed first, so at most one is pending. Nothing is shown
     * until both the balance and the recharge options are known. For example, cashActiveTime 60000
     * shows maxCashback, and data is fetched again after 60 s. A value of 1000 or less shows 0 and
     * hides the label.
     */
    private fun updateCashback() {
        tvCashback.removeCallbacks(cashbackRefresher)
        val accountBalance = DataHolder.accountBalance
        val rechargeInfo = DataHolder.rechargeOptions
        if (accountBalance != null && rechargeInfo != null) {
            val amount =
                if (accountBalance.cashActiveTime > 1000L) DataHolder.rechargeOptions!!.maxCashback else 0.0
            val cashback = getString(R.string.percent).format(amount.formatNumber())
            tvCashback.text = cashback
            tvCashback.visibility = if (amount > 0) View.VISIBLE else View.GONE
            // 返现有效期结束后重新刷新数据
            if (amount > 0) {
                tvCashback.postDelayed(cashbackRefresher, DataHolder.accountBalance!!.cashActiveTime)
            }
        }
    }

    /**
     * A position is NO_POSITION when no tab is fully visible, which disables both arrows. For
     * example, with 5 tabs and the last fully visible index 4, "next" is disabled, and "previous"
     * is disabled once index 0 is fully visible.
     */
    internal fun updateCategoryArrows() {
        val first = categoryLayoutManager.findFirstCompletelyVisibleItemPosition()
        val last = categoryLayoutManager.findLastCompletelyVisibleItemPosition()

        // 更新按钮的启用状态
        ivCategoryPrevious.isEnabled = first != 0 && first != RecyclerView.NO_POSITION
        ivCategoryNext.isEnabled =
            last != categoryLayoutManager.itemCount - 1 && last != RecyclerView.NO_POSITION
    }

    /**
     * A null user shows "--" as the id. The avatar and nickname are also passed on to AppManager.
     */
    private fun showUserInfo(userInfo: UserInfo?) {
        tvUserId.text = getString(R.string.home_user_id).format(userInfo?.userId ?: "--")
        ivUserAvatar.loadAvatar(userInfo?.avaterUrl)
        AppManager.setAvatar(userInfo?.avaterUrl)
        AppManager.setNickname(userInfo?.nickname)
    }

    /**
     * Binds the views, sets this fragment as listener for every adapter and action button, and
     * builds the three layout managers. When Rs is off, it hides the money-related parts.
     */
    override fun initViews(rootView: View) {
        super.initViews(rootView)
        findView<View>(R.id.home_user_info_container).setOnClickListener(this)
        findView<View>(R.id.home_action_add_money).setOnClickListener(this)
        findView<View>(R.id.home_action_service).setOnClickListener(this)
        findView<View>(R.id.home_action_message).setOnClickListener(this)
        findView<View>(R.id.home_action_signin).setOnClickListener(this)
        tvUserId = findView(R.id.home_user_id)
        tvUserVip = findView(R.id.home_user_vip)
        ivUserAvatar = findView(R.id.home_user_avatar)
        tvUserBalance = findView(R.id.home_user_balance)
        tvAddMoney = findView(R.id.home_action_add_money)
        tvCashback = findView(R.id.home_add_money_cashback)
        tvMessageCount = findView(R.id.home_message_count)
        ivCategoryPrevious = findView(R.id.home_category_arrow_previous)
        ivCategoryNext = findView(R.id.home_category_arrow_next)
        appBarLayout = findView(R.id.home_appbar_layout)
        ivCategoryPrevious.setOnClickListener(this)
        ivCategoryNext.setOnClickListener(this)

        bannerAdapter.itemClickListener = this
        gameCategoryAdapter.setGameActionListener(this)
        gameFavoriteAdapter.setOnGameFavoriteListener(this)
        gameFavoriteAdapter.setOnGameClickListener(this)
        awardBroadcastAdapter.setOnGameActionListener(this)
        gameCategoryTabAdapter.setTabSelectListener(this)

        val flipper = findView<AdapterViewFlipper>(R.id.home_award_flipper)
        flipper.adapter = awardBroadcastAdapter
        // The slide animations need the measured width, so they are built after layout. Items
        // enter from the right edge and leave to the left, each over one flip interval.
        flipper.doOnLayout {
            val inAnim = ObjectAnimator.ofFloat(
                flipper, View.TRANSLATION_X,
                flipper.measuredWidth.toFloat(),
                0.0f
            )
            inAnim.duration = flipper.flipInterval.toLong()
            inAnim.interpolator = LinearInterpolator()
            flipper.inAnimation = inAnim
            val outAnim = ObjectAnimator.ofFloat(
                flipper, View.TRANSLATION_X,
                0.0f,
                -flipper.measuredWidth.toFloat()
            )
            outAnim.duration = flipper.flipInterval.toLong()
            outAnim.interpolator = LinearInterpolator()
            flipper.outAnimation = outAnim
        }
        awardFlipper = flipper

        banner = findView(R.id.home_game_banners)
        banner.viewPager2.setOverScrollNever()
        banner.setIndicator(CircleIndicator(requireContext()))
        banner.addBannerLifecycleObserver(lifecycleOwner)
        banner.setAdapter(bannerAdapter)

        categoryLayoutManager =
            LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        val gridLayoutManager =
            GridLayoutManager(requireContext(), 3, LinearLayoutManager.VERTICAL, false)
        // Favourite data items take one of the three columns. Any other view type (such as loading
        // or footer rows) spans the whole row. If the lookup throws, the position takes one
        // column.
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                try {
                    val itemViewType = gameFavoriteAdapter.getItemViewType(position)
                    return if (ItemViewType.isDataType(itemViewType)) {
                        1
                    } else {
                        gridLayoutManager.spanCount
                    }
                } catch (_: Exception) {
                }
                return 1
            }
        }
        gameInfoLayoutManager = gridLayoutManager

        // 控制滚动的速度及动画效果
        gameCategoryLayoutManager = object : LinearLayoutManager(
            requireContext(),
            LinearLayoutManager.VERTICAL,
            false
        ) {
            val smoothScroller = PositionSmoothScroller(
                requireContext()
            )

            override fun smoothScrollToPosition(
                recyclerView: RecyclerView,
                state: RecyclerView.State?,
                position: Int
            ) {
                super.smoothScrollToPosition(recyclerView, state, position)
                smoothScroller.targetPosition = position
                startSmoothScroll(smoothScroller)
            }

        }
        val recyclerView = findView<RecyclerView>(R.id.home_category_items)
        recyclerView.layoutManager = categoryLayoutManager
        recyclerView.adapter = gameCategoryTabAdapter
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // The arrows are updated only once scrolling stops, not on every frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    updateCategoryArrows()
                }
            }
        })
        categoryList = recyclerView

        val gameList = findView<RecyclerView>(R.id.home_category_games)
        val itemAnimator = gameList.itemAnimator
        if (itemAnimator is DefaultItemAnimator) {
            itemAnimator.supportsChangeAnimations =
                false //禁用 item 的改变动画
        }
        gameList.layoutManager = gameCategoryLayoutManager
        gameList.adapter = gameCategoryAdapter
        // Paging is active only on the favourites tab, with no request running and more pages
        // left. It shows the footer, scrolls to it and asks for currentPage + 1.
        gameList.addOnScrollListener(LoadMoreScrollListener {
            if (favoriteTabSelected && !loadingGames) {
                val page = gamePage
                if (page != null && page.hasMore) {
                    gameFavoriteAdapter.startLoadMore()
                    gameInfoList.smoothScrollToPosition(gameFavoriteAdapter.itemCount - 1)
                    loadGames(page.currentPage + 1)
                }
            }
        })
        gameInfoList = gameList

        //活动按钮
        homeSurprisePackages = findView(R.id.home_surprise_packages)
        homeSurprisePackages.setOnClickListener(this)
        //奖励中心
        homeRewardCenter = findView(R.id.home_reward_center)
        homeRewardCenter.setOnClickListener(this)
        val centerText = findView<TextView>(R.id.home_reward_center_text)
        centerText.typeface = AppManager.getFont()

        tvUserId.text = getString(R.string.home_user_id).format("--")

        // With Rs off, money, VIP, events and the award ticker are hidden. Hiding the flipper's
        // parent also hides its surrounding layout.
        if (!Config.instance.isRsEnabled) {
            banner.gone()
            tvUserVip.gone()
            tvAddMoney.gone()
            tvCashback.gone()
            homeRewardCenter.gone()
            homeSurprisePackages.gone()
            //隐藏中奖播报
            (awardFlipper.parent as ViewGroup).gone()
            AppManager.setSoundOn(Config.instance.isSoundOn)
        }
        Config.instance.initAndroidId()
        Config.instance.initAdvertisingId()
        MediaPlayerManager.initPlayer(requireContext().applicationContext)
    }

    /**
     * With the emulator flag set, a local user is shown first. Offline, the network error page
     * appears only if no categories are shown yet. Without a domain, loading waits for the domain
     * event. With Rs off, only user info and the game config are requested.
     */
    override fun loadData() {
        if (Config.instance.isEmulatorFlag) {
            val userInfo = UserInfo(
                Config.instance.userId,
                Config.instance.userLocalName, Config.instance.userLocalAvatar
            )
            DataHolder.userInfo = userInfo
            showUserInfo(userInfo)
        }

        if (!NetworkMonitor.instance.isConnected()) {
            if (gameCategoryAdapter.isRecyclerAdapterEmpty()) {
                uiManager.showNetworkError()
            }
            return
        }

        if (!DataHolder.isDomainAvailable) {
            //需要先获取域名地址后才调用接口
            pendingDomainLoad = true
            BackgroundTaskLauncher.issueDomainConfig()
            return
        }

        lifecycleScope.launch {
            if (!Config.instance.isRsEnabled) {
                if (!Config.instance.isEmulatorFlag) {
                    viewModel.dispatch(HomeViewModel.Action.RequestUserInfo)
                }
                viewModel.dispatch(HomeViewModel.Action.RequestGameConfig)
                return@launch
            }

            // Cached categories and hall data are read off the main thread and shown before fresh
            // requests go out. With no cached categories, the loading page shows until
            // UpdateGameCategory arrives.
            val gameCategory = withContext(Dispatchers.IO) { loadGameCategory() }
            if (gameCategory.isNullOrEmpty()) {
                uiManager.showLoading()
            } else {
                showCategories(gameCategory)
            }

            val hallData = withContext(Dispatchers.IO) { loadHallData() }
            if (hallData != null) {
                showHomeData(hallData)
            }

            if (DataHolder.userInfo != null) {
                showUserInfo(DataHolder.userInfo)
            }
            if (DataHolder.accountBalance != null) {
                updateAccountBalance(DataHolder.accountBalance)
            } else {
                // Without a balance in memory, the value kept in Config is shown.
                tvUserBalance.text = Config.instance.accountBalance
            }
            if (DataHolder.vipInfo != null) {
                showVipLevel(DataHolder.vipInfo)
            }

            viewModel.dispatch(HomeViewModel.Action.RequestHallData)
            viewModel.dispatch(HomeViewModel.Action.RequestGameCategory)
            viewModel.dispatch(HomeViewModel.Action.RequestUserInfo)
            viewModel.dispatch(HomeViewModel.Action.RequestAwardBroadcast)
            viewModel.dispatch(HomeViewModel.Action.RequestRechargeOptions)
            viewModel.dispatch(GameViewModel.GameAction.QueryGameFavoriteIds)
        }
    }

    override fun onClick(v: View) {
        // Clicks go through throttleClick, and the per-view handling is done by
        // HomeFragmentOnClick.
        v.throttleClick(action = HomeFragmentOnClick(v, this))
    }

    override fun getContentLayoutId() = R.layout.fragment_home

    override fun getContentView(): View = findView(R.id.home_content_layout)

    private fun showVipLevel(userVipInfo: UserVipInfo?) {
        // A missing VIP record shows level 0.
        val ilevel = userVipInfo?.ilevel ?: 0
        tvUserVip.text = getString(R.string.vip_level_short).format(ilevel)
    }

    companion object {

        fun create(): HomeFragment {
            return HomeFragment()
        }

    }
}
