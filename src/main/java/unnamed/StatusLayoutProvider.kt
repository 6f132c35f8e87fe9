/*
 * A dialog must supply its layout id, its views and its StatusLayoutManager. initViews, loadData
 * and initOthers default to doing nothing, so a dialog overrides only the ones it needs.
 */
package unnamed

import android.content.Context
import android.view.View
import com.game.common.statuslayout.StatusLayoutManager

/** What a dialog fragment supplies to its base: its layout, its views and its data */
interface StatusLayoutProvider {
    fun getContentLayoutId(): Int

    fun initViews(rootView: View) {}

    fun loadData() {}

    /** Runs once the views are set up */
    fun initOthers() {}

    fun createStatusLayoutManager(): StatusLayoutManager

    fun getContentView(): View

    fun getRootView(): View

    fun getContext(): Context
}
