/*
 * Base fragment that fills an optional toolbar with a menu and title taken from subclass
 * overrides, and sends menu taps to a handler that opens support for R.id.menu_service.
 */
package unnamed

import android.view.MenuItem
import android.view.View
import com.game.common.base.BaseMVIFragment
import com.game.common.mvi.BaseViewModel
import com.game.fortune.R
import com.game.fortune.container.ContainerActivity

abstract class ToolbarFragment<ViewModel : BaseViewModel<*>> : BaseMVIFragment<ViewModel>() {
    override fun initViews(rootView: View) {
        // Setup runs only when the layout contains R.id.toolbar.
        rootView.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar)?.let { toolbar ->
            if (getMenuResId() != 0) {
                // A zero id from getMenuResId skips the menu, so a subclass opts in by returning a
                // menu resource.
                toolbar.inflateMenu(getMenuResId())
                toolbar.setOnMenuItemClickListener { item -> onMenuItemSelected(item, item.itemId) }
            }
            ToolbarUtils.setTitle(toolbar, getToolbarTitle())
        }
    }

    open fun getMenuResId(): Int {
        return 0
    }

    open fun onMenuItemSelected(item: MenuItem, itemId: Int): Boolean {
        if (itemId == R.id.menu_service) {
            ContainerActivity.startSupport(context)
        }
        // Returns true for every item, so each tap counts as handled even when nothing matched.
        return true
    }

    open fun getToolbarTitle(): CharSequence? {
        return null
    }
}
