/*
 * attach runs configure and then links both ways: a tapped menu item moves the pager without
 * smooth scrolling, and a selected page selects its menu item. detach removes both links, and a
 * later attach adds them again.
 */
package unnamed

import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.bottomnavigation.BottomNavigationView

/**
 * Keeps a bottom navigation view and a pager on the same tab: the n-th menu item shows the n-th
 * page. [configure] sets both up when the mediator is attached.
 */
class NavigationBarMediator(
    private val navigationView: BottomNavigationView,
    private val viewPager: ViewPager2,
    private val configure: (BottomNavigationView, ViewPager2) -> Unit,
) {
    /**
     * The equality check keeps this from setting the selection again, which would call the item
     * listener and echo back to the pager.
     */
    private val pageCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            val itemId = navigationView.menu.getItem(position).itemId
            if (navigationView.selectedItemId != itemId) navigationView.selectedItemId = itemId
        }
    }

    /** The position of the tab that shows */
    val currentPosition: Int
        get() = viewPager.currentItem

    fun attach() {
        configure(navigationView, viewPager)
        navigationView.setOnItemSelectedListener { item ->
            val menu = navigationView.menu
            // Finds the index by item id; first throws if the item is not in the menu.
            val position = (0 until menu.size()).first { menu.getItem(it).itemId == item.itemId }
            if (viewPager.currentItem != position) viewPager.setCurrentItem(position, false)
            // Returning true lets the bar show the item as selected.
            true
        }
        viewPager.registerOnPageChangeCallback(pageCallback)
    }

    fun detach() {
        navigationView.setOnItemSelectedListener(null)
        viewPager.unregisterOnPageChangeCallback(pageCallback)
    }

    fun selectTab(position: Int) {
        // Moving the pager relies on the item listener, so before attach only the bar changes. An
        // out-of-range position throws.
        navigationView.selectedItemId = navigationView.menu.getItem(position).itemId
    }
}
