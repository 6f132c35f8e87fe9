/*
 * Adapts three lambdas to ViewPager2's page-change callback. Each overridden event first runs the
 * base class handler, then passes its arguments unchanged to the matching lambda. The
 * registerOnPageChangeCallback extension builds one of these with no-op defaults.
 */
package com.game.common.extension

import androidx.viewpager2.widget.ViewPager2

class PageChangeDispatcher(
    val pageScrolled: (Int, Float, Int) -> Unit,
    val pageSelected: (Int) -> Unit,
    val pageScrollStateChanged: (Int) -> Unit,
) : ViewPager2.OnPageChangeCallback() {
    override fun onPageScrollStateChanged(state: Int) {
        super.onPageScrollStateChanged(state)
        pageScrollStateChanged(state)
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        super.onPageScrolled(position, positionOffset, positionOffsetPixels)
        pageScrolled(position, positionOffset, positionOffsetPixels)
    }

    override fun onPageSelected(position: Int) {
        super.onPageSelected(position)
        pageSelected(position)
    }
}
