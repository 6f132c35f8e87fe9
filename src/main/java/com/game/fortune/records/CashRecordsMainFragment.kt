/*
 * Shows recharge and withdrawal records as two swipeable tabs. initViews builds a list of type and
 * title pairs and hands it to a pager adapter, which asks the owning fragment for one
 * CashRecordsFragment per type. A mediator then links the tabs to the pages, and initViews selects
 * the page that matches cashType. The mediator is created in initViews and detached in
 * onDestroyView, so initViews must run before the view is destroyed.
 */
package com.game.fortune.records

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.game.common.base.BaseFragment
import com.game.common.extension.setOverScrollNever
import com.game.fortune.R
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

/**
 * @desc 充值与提现记录
 */
class CashRecordsMainFragment : BaseFragment() {
    /**
     * Picks the tab selected on start; onRestoreState overwrites the RECHARGE default from the
     * saved bundle.
     */
    @CashType
    private var cashType = CashType.RECHARGE
    private lateinit var tabLayoutMediator: TabLayoutMediator
    /**
     * Keyed by CashType value, so repeated createFragment calls for the same type get the same
     * instance.
     */
    private val fragments = mutableMapOf<Int, CashRecordsFragment>()

    override fun onRestoreState(savedInstanceState: Bundle) {
        super.onRestoreState(savedInstanceState)
        cashType = savedInstanceState.getInt(
            "com.fortune.extra.cash_type",
            CashType.RECHARGE
        )
    }

    override fun getContentLayoutId(): Int {
        return R.layout.fragment_cash_records_main
    }

    override fun loadData() {

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Touching the lateinit mediator here throws if initViews never ran.
        tabLayoutMediator.detach()
    }

    override fun initViews(rootView: View) {
        val tabs = listOf(
            CashType.RECHARGE to getString(R.string.cash_records_add_cash),
            CashType.WITHDRAWAL to getString(R.string.cash_records_withdraw)
        )

        val tabLayout = findView(R.id.records_tab_layout) as TabLayout
        val viewPager2 = findView(R.id.records_view_pager) as ViewPager2
        viewPager2.setOverScrollNever()

        viewPager2.adapter = CashRecordsPagerAdapter(
            tabs, this, fragment
        )

        tabLayoutMediator = TabLayoutMediator(
            tabLayout,
            viewPager2
        ) { tab: TabLayout.Tab, position: Int ->
            val pageInfo = tabs[position]
            // The tag carries the CashType value, not the position.
            tab.setTag(pageInfo.first)
            tab.setText(pageInfo.second)
        }

        tabLayoutMediator.attach()

        // With the RECHARGE default, indexOfFirst yields 0; passing false jumps there without a
        // scroll animation.
        viewPager2.setCurrentItem(tabs.indexOfFirst {
            it.first == cashType
        }, false)
    }

    private fun getOrCreateFragment(@CashType cashType: Int): Fragment =
        fragments.getOrPut(cashType, {
            CashRecordsFragment.newInstance(cashType)
        })

    private class CashRecordsPagerAdapter(
        private val titles: List<Pair<Int, String>>,
        private val owner: CashRecordsMainFragment,
        fragment: Fragment
    ) : FragmentStateAdapter(fragment) {

        override fun getItemCount(): Int {
            // One page per pair, two with the list built in initViews.
            return titles.size
        }

        override fun createFragment(position: Int): Fragment {
            // Maps position to its CashType, for example 1 gives WITHDRAWAL.
            return owner.getOrCreateFragment(titles[position].first)
        }
    }
}
