/*
 * Shows a VIP screen that pages through levels 0 to maxLevel in a ViewPager2, with previous and
 * next buttons and a level caption. loadData dispatches QueryVipInfo, and the UpdateVipInfo reply
 * sets maxLevel and currentLevel, caches the info by level and, on its first arrival, builds the
 * pager and scrolls to the user's level. Selecting a page sets selectedLevel, then either pushes
 * cached info into that level's VipInfoFragment or dispatches QueryLevelVipInfo, whose reply fills
 * vipInfoMap and the fragment. requestBonus dispatches a claim whose reply re-queries the user
 * info and logs an event.
 */
package com.game.fortune.main.vip

import android.graphics.Color
import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.game.common.AppsFlyerHelper
import com.game.common.extension.formatNumber
import com.game.common.extension.setOverScrollNever
import com.game.common.mvi.observeEvent
import com.game.common.utils.NetworkMonitor
import com.game.common.widget.StrokeTextView
import com.game.fortune.DataHolder
import com.game.fortune.R
import unnamed.InfiniteLoop
import unnamed.ToolbarFragment
import unnamed.UserVipInfo
import unnamed.throttleClick
import unnamed.show

class VipFragment : ToolbarFragment<VipViewModel>(), View.OnClickListener {

    private var maxLevel: Int = 0         // 最大等级
    private var currentLevel: Int = 0     // 当前用户等级
    /**
     * Base for the previous and next steps; stays 0 until onPageSelected first fires.
     */
    private var selectedLevel: Int = 0    // 当前选择的等级

    private lateinit var viewPager: ViewPager2
    private lateinit var infiniteLoop: InfiniteLoop
    private lateinit var tvCurrentLevel: StrokeTextView

    /**
     * Info cached by level and filled by both update states; a missing key on page selection
     * triggers a per-level query.
     */
    private val vipInfoMap = mutableMapOf<Int, UserVipInfo?>()
    /**
     * Page fragments by level, filled in createFragment, so later replies can push info into the
     * fragment made for that level.
     */
    private val fragmentMap = mutableMapOf<Int, VipInfoFragment>()

    /**
     * Info for the level on screen, set from the cache on page change or from a reply whose level
     * matches selectedLevel.
     */
    private var vipInfo: UserVipInfo? = null

    override fun initEvents() {
        super.initEvents()
        viewModel.uiState.observeEvent(lifecycleOwner) { state ->
            when (state) {
                is VipViewModel.UpdateState.UpdateVipInfo -> {
                    val userVipInfo = state.userVipInfo
                    // A null reply shows the error page and leaves the stored levels and any pager
                    // already built as they were.
                    if (userVipInfo == null) {
                        uiManager.showError()
                    } else {
                        uiManager.showContent()
                        vipInfo = userVipInfo
                        maxLevel = userVipInfo.maxLevel
                        currentLevel = userVipInfo.ilevel
                        // The user's own level is cached, so selecting its page needs no extra
                        // query.
                        vipInfoMap[currentLevel] = userVipInfo

                        findView<View>(R.id.vip_level_previous)
                            .show()
                        findView<View>(R.id.vip_level_next)
                            .show()

                        refreshLevelText()

                        // The pager is built only on the first non-null reply, because
                        // setupViewPager needs maxLevel; later replies only refresh the fragment
                        // for the user's level, if one exists.
                        if (viewPager.adapter == null) {
                            setupViewPager()
                        } else {
                            fragmentMap[currentLevel]?.setVipInfo(userVipInfo)
                        }
                    }
                }

                is VipViewModel.UpdateState.UpdateLevelVipInfo -> {
                    val userVipInfo = state.userVipInfo
                    if (userVipInfo != null) {
                        val lv = userVipInfo.ilevel
                        vipInfoMap[lv] = userVipInfo
                        // Only a reply for the page on screen replaces vipInfo; replies for other
                        // levels wait in the cache until their page is selected.
                        if (lv == selectedLevel) {
                            vipInfo = userVipInfo
                        }
                        fragmentMap[lv]?.setVipInfo(userVipInfo)
                    }
                }

                is VipViewModel.UpdateState.UpdateReceiveBonus -> {
                    // 刷新用户信息
                    viewModel.dispatch(VipViewModel.Action.QueryVipInfo)

                    // Any type other than SIGN_IN is logged as cash back.
                    val eventName =
                        if (state.type == VipBonusType.SIGN_IN) "vip_sign_in" else "vip_cash_back"
                    AppsFlyerHelper.logEvent(
                        eventName,
                        mapOf(
                            Pair("vipLevel", currentLevel),
                            Pair(
                                "bonusAmount",
                                state.amount.formatNumber()
                            )
                        )
                    )
                }
            }
        }
    }

    override fun loadData() {
        // Without a connection no query is sent and the network error state is shown instead.
        if (NetworkMonitor.getInstance().isConnected()) {
            uiManager.showLoading()
            viewModel.dispatch(VipViewModel.Action.QueryVipInfo)
        } else {
            uiManager.showNetworkError()
        }
    }

    override fun getMenuResId(): Int = R.menu.menu_service

    override fun getToolbarTitle(): CharSequence {
        return getString(R.string.main_navigation_vip)
    }

    override fun getContentLayoutId(): Int {
        return R.layout.fragment_vip
    }

    override fun getContentView(): View {
        return findView(R.id.vip_content)
    }

    override fun initViews(rootView: View) {
        super.initViews(rootView)
        // Seeds currentLevel from DataHolder before any reply; the UpdateVipInfo reply overwrites
        // it.
        currentLevel = DataHolder.vipInfo?.ilevel ?: 0

        tvCurrentLevel = findView(R.id.vip_level_current) as StrokeTextView
        tvCurrentLevel.setLinearGradient(intArrayOf(
            Color.parseColor("#FFFEA1"), Color.parseColor("#EAAC3F"), Color.parseColor("#FFFFDA"), Color.parseColor("#FFE866")
        ), null, 1)

        viewPager = findView(R.id.vip_view_pager) as ViewPager2

        findView<View>(R.id.vip_level_previous)
            .setOnClickListener(this)
        findView<View>(R.id.vip_level_next)
            .setOnClickListener(this)
    }

    private fun setupViewPager() {
        // One page per level from 0 to maxLevel inclusive, so maxLevel 10 passes 11 to
        // InfiniteLoop.
        infiniteLoop = InfiniteLoop.create(maxLevel + 1)

        viewPager.setOverScrollNever()
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            // Last selected adapter position; -1 until the first selection, which blocks the
            // idle-time jump.
            private var lastPosition = -1

            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)

                // Only once scrolling has stopped and looping is on, the pager jumps without
                // animation to the position getFixedPosition gives for the last selection; a -1
                // from it skips the jump.
                if (state == ViewPager2.SCROLL_STATE_IDLE) {
                    if (infiniteLoop.isLoopEnabled()) {
                        val position = infiniteLoop.getFixedPosition(lastPosition)
                        if (lastPosition != -1 && position != -1) {
                            viewPager.setCurrentItem(position, false)
                        }
                    }
                }
            }

            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                lastPosition = position

                // The adapter position is mapped to a level, so the cache and fragments are keyed
                // by level rather than by position.
                selectedLevel = infiniteLoop.getRealPosition(position)
                vipInfo = vipInfoMap[selectedLevel]
                refreshLevelText()

                // Copied to a local so the null check allows a smart cast; a cache miss is
                // answered later by UpdateLevelVipInfo.
                val userVipInfo = vipInfo
                if (userVipInfo != null) {
                    fragmentMap[selectedLevel]?.setVipInfo(userVipInfo)
                } else {
                    viewModel.dispatch(VipViewModel.Action.QueryLevelVipInfo(selectedLevel))
                }
            }
        })
        // The adapter reads infiniteLoop, so it is set only after infiniteLoop is created above.
        viewPager.adapter = object : FragmentStateAdapter(fragment) {

            override fun createFragment(position: Int): Fragment {
                val level = infiniteLoop.getRealPosition(position)

                // Reuses the fragment already made for this level; a new one gets the cached info,
                // which is null if that level has not been queried yet.
                return fragmentMap.getOrElse(level) {
                    VipInfoFragment.newInstance(level, maxLevel, currentLevel, vipInfoMap[level]).also {
                        fragmentMap[level] = it
                    }
                }
            }

            override fun getItemCount() = infiniteLoop.getItemCount()

            // The id is the level, so every position that maps to the same level reports the same
            // id.
            override fun getItemId(position: Int): Long {
                return infiniteLoop.getRealPosition(position).toLong()
            }
        }

        // 滑动到当前用户等级的位置
        scrollToLevel(currentLevel, false)
    }

    private fun scrollToLevel(level: Int, smoothScroll: Boolean) {
        // A click can arrive before the first reply builds the pager, so both lateinit fields are
        // checked and the scroll is dropped if either is unset.
        if (this::viewPager.isInitialized && this::infiniteLoop.isInitialized) {
            viewPager.setCurrentItem(infiniteLoop.getPositionForLevel(level), smoothScroll)
        }
    }

    override fun onClick(v: View) {
        // Steps are relative to selectedLevel, and getPositionForLevel turns the target level into
        // a pager position.
        v.throttleClick {
            when (v.id) {
                R.id.vip_level_previous -> {
                    scrollToLevel(selectedLevel - 1, true)
                }
                R.id.vip_level_next -> {
                    scrollToLevel(selectedLevel + 1, true)
                }
            }
        }
    }

    /**
     * Takes a VipBonusType constant; the reply comes back as UpdateReceiveBonus in initEvents.
     */
    fun requestBonus(@VipBonusType type: Int, amount: Double) {
        viewModel.dispatch(VipViewModel.Action.ReceiveVipBonus(type, amount))
    }

    private fun refreshLevelText() {
        // Shows selectedLevel rather than currentLevel, so the caption follows the page on screen
        // and reads 0 until a page is selected.
        tvCurrentLevel.text = String.format(getString(R.string.vip_level), selectedLevel)
    }

    companion object {
        fun newInstance(): VipFragment {
            return VipFragment()
        }
    }
}
