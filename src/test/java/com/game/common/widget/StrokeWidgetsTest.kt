/*
 * Draws StrokeTextView and StrokeRadioButton into a bitmap with a two-state colour list, then
 * checks that each view still holds that same list object after drawing, so drawing the outline
 * does not leave a single colour behind. It also checks that a page bar given zero pages lists no
 * page numbers.
 */
package com.game.common.widget

import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.widget.TextView
import com.game.common.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class StrokeWidgetsTest {
    private val context get() = RuntimeEnvironment.getApplication()

    /** Outlined texts keep their colours by state (checked, pressed) once drawn */
    @Test
    fun outlinedTextsKeepTheirColoursByState() {
        // The lambda builds a fresh attribute set with a stroke colour on each call, so each view
        // gets its own.
        val attrs = { Robolectric.buildAttributeSet().addAttribute(R.attr.strokeColor, "#000000").build() }
        val colors = ColorStateList(arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf()), intArrayOf(Color.YELLOW, Color.WHITE))
        for (view in listOf<TextView>(StrokeTextView(context, attrs()), StrokeRadioButton(context, attrs()))) {
            view.text = "Rs100"
            view.setTextColor(colors)
            view.measure(0, 0)
            view.layout(0, 0, view.measuredWidth, view.measuredHeight)
            view.draw(Canvas(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)))
            assertSame(colors, view.textColors)
        }
    }

    /** A result with no pages shows no page numbers */
    @Test
    fun aPageBarOfNoPages() {
        val bar = PageBarLayout(context)
        // Page 1 of 0 pages must leave the page adapter with zero items.
        bar.setPageBar(1, 0)
        assertEquals(0, (bar.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.page_bar).adapter)!!.itemCount)
    }
}
