/*
 * Lists the hooks a base activity calls on its page: the layout to inflate, view setup and data
 * loading (both with empty defaults), the content and root views, the context, and the status
 * manager that switches between them.
 */
package unnamed

import android.content.Context
import android.view.View
import com.game.common.statuslayout.StatusLayoutManager

/** What a page activity supplies to its base: its layout, its views and its data */
interface ActivityContract {
    fun getContentLayoutId(): Int

    fun initViews(rootView: View) {}

    fun loadData() {}

    fun createStatusLayoutManager(): StatusLayoutManager

    fun getContentView(): View

    fun getRootView(): View

    fun getContext(): Context
}
