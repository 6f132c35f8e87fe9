/*
 * Builds a StatusViews manager around the second child of a FrameLayout and checks that each
 * status view is swapped into the content's slot at index 1, leaving the header and the child
 * count alone. Listeners record retries and every view shown. The final list proves the order
 * error, loading, content, with no entry for the ignored second showError.
 */
package com.game.common.statuslayout

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.game.common.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StatusViewsTest {

    /** A status view takes the content's place in its parent; retry and content bring it back. */
    @Test
    fun statusViewsReplaceTheContent() {
        val activity = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        val parent = FrameLayout(activity)
        val header = View(activity)
        val content = TextView(activity)
        parent.addView(header)
        parent.addView(content)
        val retries = mutableListOf<View>()
        val shown = mutableListOf<View>()
        val manager = StatusViews.create(activity)
            .setContentLayout(content)
            .setRetryListener { retries += it }
            .setStatusListener { shown += it }
            .build()

        assertTrue(manager.showError())
        assertFalse("showing the same view again changes nothing", manager.showError())
        val error = parent.getChildAt(1)
        assertSame(manager.getErrorLayout(), error)
        assertEquals(2, parent.childCount)
        // The error layout's reload button calls the retry listener once per click.
        error.findViewById<View>(R.id.status_reload).performClick()
        assertEquals(1, retries.size)

        manager.showLoading()
        assertSame(manager.getLoadingLayout(), parent.getChildAt(1))
        // isSameLayout is false while a status view stands in the content's place and true once
        // the content is back.
        assertFalse(manager.isSameLayout())

        assertTrue(manager.showContent())
        assertSame(content, parent.getChildAt(1))
        assertTrue(manager.isSameLayout())
        assertEquals(listOf(error, manager.getLoadingLayout(), content), shown)
    }
}
