/*
 * Wraps ViewPager2 page-change registration and over-scroll settings in extensions. Each register
 * function builds an OnPageChangeCallback, attaches it with the pager's own
 * registerOnPageChangeCallback and returns it, so the caller can keep it for
 * unregisterOnPageChangeCallback later. The three single-event variants forward one event each,
 * while the multi-lambda form delegates to PageChangeDispatcher. The over-scroll setters act on
 * the RecyclerView that findRecyclerView locates.
 */
@file:JvmName("ViewPager2ExKt")

package com.game.common.extension

import android.view.View

import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

/**
 * Forwards only scroll-state changes; the other overrides just call the base class. Each call
 * registers a new, separate callback.
 */
fun ViewPager2.registerScrollStateListener(action: (Int) -> Unit): ViewPager2.OnPageChangeCallback {
    val pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageScrollStateChanged(state: Int) {
            super.onPageScrollStateChanged(state)
            action(state)
        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            super.onPageScrolled(position, positionOffset, positionOffsetPixels)
        }

        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
        }
    }
    this.registerOnPageChangeCallback(pageChangeCallback)
    return pageChangeCallback
}

/**
 * Forwards every scroll frame: position is the first visible page and positionOffset is the
 * fraction of it scrolled, in the range [0, 1).
 */
fun ViewPager2.registerScrollListener(action: (Int, Float, Int) -> Unit): ViewPager2.OnPageChangeCallback {
    val pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageScrollStateChanged(state: Int) {
            super.onPageScrollStateChanged(state)
        }

        override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
        ) {
            super.onPageScrolled(position, positionOffset, positionOffsetPixels)
            action(position, positionOffset, positionOffsetPixels)
        }

        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
        }
    }
    this.registerOnPageChangeCallback(pageChangeCallback)
    return pageChangeCallback
}

fun ViewPager2.registerPageSelectedListener(action: (Int) -> Unit): ViewPager2.OnPageChangeCallback {
    val pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageScrollStateChanged(state: Int) {
            super.onPageScrollStateChanged(state)
        }

        override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
        ) {
            super.onPageScrolled(position, positionOffset, positionOffsetPixels)
        }

        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            action.invoke(position)
        }
    }
    this.registerOnPageChangeCallback(pageChangeCallback)
    return pageChangeCallback
}

// ViewPager2 hosts its pages in an internal RecyclerView child
fun ViewPager2.findRecyclerView(): RecyclerView {
    // If no child is a RecyclerView, the cast of null throws instead of returning null, and so
    // does every over-scroll setter below.
    return this.children.firstOrNull { it is RecyclerView } as RecyclerView
}

/**
 * No-op defaults let a caller name only the events it needs, e.g. pageSelected = { ... }. The call
 * inside resolves to ViewPager2's member method, because members win over extensions, so it does
 * not recurse.
 */
fun ViewPager2.registerOnPageChangeCallback(
        pageScrolled: (Int, Float, Int) -> Unit = { _, _, _ -> },
        pageSelected: (Int) -> Unit = {},
        pageScrollStateChanged: (Int) -> Unit = {},
): ViewPager2.OnPageChangeCallback {
    val pageChangeCallback = PageChangeDispatcher(pageScrolled, pageSelected, pageScrollStateChanged)
    this.registerOnPageChangeCallback(pageChangeCallback)
    return pageChangeCallback
}

fun ViewPager2.setOverScrollAlways() {
    this.findRecyclerView().overScrollMode = View.OVER_SCROLL_ALWAYS
}

fun ViewPager2.setOverScrollIfContentScrolls() {
    this.findRecyclerView().overScrollMode = View.OVER_SCROLL_IF_CONTENT_SCROLLS
}

fun ViewPager2.setOverScrollNever() {
    this.findRecyclerView().overScrollMode = View.OVER_SCROLL_NEVER
}
