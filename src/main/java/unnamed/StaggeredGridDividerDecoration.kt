@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE") // the grid, cell and offset helpers are internal to the divider library

package unnamed

import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import androidx.annotation.Px
import androidx.annotation.VisibleForTesting
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.fondesa.recyclerviewdivider.BaseDividerItemDecoration
import com.fondesa.recyclerviewdivider.DividerBuilder
import com.fondesa.recyclerviewdivider.IllegalLayoutManagerException
import com.fondesa.recyclerviewdivider.Side
import com.fondesa.recyclerviewdivider.StaggeredGrid
import com.fondesa.recyclerviewdivider.bottomWithMargin
import com.fondesa.recyclerviewdivider.drawable.drawWithBounds
import com.fondesa.recyclerviewdivider.getChildAdapterPositionOrNull
import com.fondesa.recyclerviewdivider.leftWithMargin
import com.fondesa.recyclerviewdivider.offset.StaggeredDividerOffsetProvider
import com.fondesa.recyclerviewdivider.rightWithMargin
import com.fondesa.recyclerviewdivider.sidesAdjacentToCell
import com.fondesa.recyclerviewdivider.staggeredCell
import com.fondesa.recyclerviewdivider.staggeredGrid
import com.fondesa.recyclerviewdivider.topWithMargin
import kotlin.math.roundToInt

/**
 * A [RecyclerView.ItemDecoration] that supports only [StaggeredGridLayoutManager].
 *
 * @property drawable the divider's [Drawable] used to draw the divider.
 * @property size the divider's size.
 * @property reversed `true` if the dividers must be drawn on all the item sides, `false` otherwise.
 * @property offsetProvider a provider that calculates the proper offsets for the current item.
 */
internal class StaggeredGridDividerDecoration(
    includeEdge: Boolean, private val drawable: Drawable, @Px private val size: Int,
    private val reversed: Boolean, private val offsetProvider: StaggeredDividerOffsetProvider
) : BaseDividerItemDecoration(includeEdge) {

    /**
     * Offsets come from the provider in logical sides (top, bottom, start, end) and are mapped to
     * physical sides only at the end.
     */
    override fun getItemOffsets(
        layoutManager: RecyclerView.LayoutManager,
        outRect: Rect,
        itemView: View,
        itemCount: Int,
        itemIndex: Int
    ) = layoutManager.withStaggeredLayoutManager { manager ->
        val gridInfo = manager.staggeredGrid()
        val position = itemView.staggeredCell()

        /** Get the offsets to add to the [outRect]. */
        val top = offsetProvider.getOffsetFromSize(gridInfo, position, Side.TOP, size)
        val bottom = offsetProvider.getOffsetFromSize(gridInfo, position, Side.BOTTOM, size)
        // In LTR layouts these sides refer the left and the right, so swap them if the layout is RTL.
        val left = offsetProvider.getOffsetFromSize(gridInfo, position, Side.START, size)
        val right = offsetProvider.getOffsetFromSize(gridInfo, position, Side.END, size)
        val isRtl = gridInfo.layoutDirection.isRightToLeft
        val reversedLayout = gridInfo.layoutDirection.isBottomToTop
        // The provider works in layout order, so a reversed layout puts the logical top offset at
        // the bottom of the item.
        outRect.top = if (reversedLayout) bottom else top // Swap the top and the bottom offsets if the layout is reversed.
        outRect.bottom = if (reversedLayout) top else bottom // Swap the bottom and the top offsets if the layout is reversed.
        outRect.left = if (isRtl) right else left // Swap the left and the right offsets if the layout is in RTL mode.
        outRect.right = if (isRtl) left else right // Swap the right and the left offsets if the layout is in RTL mode.
    }

    /**
     * Only the children currently attached to the RecyclerView are visited, so dividers are drawn
     * just for visible items.
     */
    override fun onDraw(canvas: Canvas, recyclerView: RecyclerView, layoutManager: RecyclerView.LayoutManager, itemCount: Int) {
        // Cast the LayoutManager once to a StaggeredGridLayoutManager layout manager.
        layoutManager.withStaggeredLayoutManager { manager ->
            val gridInfo = manager.staggeredGrid()
            val childCount = recyclerView.childCount
            for (index in 0 until childCount) {
                val itemView = recyclerView.getChildAt(index)
                // Skip the children without an adapter position.
                recyclerView.getChildAdapterPositionOrNull(itemView) ?: continue
                // The position is used only as a filter here; the sides to draw are recomputed
                // from the grid info.
                drawItemDividers(itemView = itemView, c = canvas, gridInfo = gridInfo)
            }
        }
    }

    /**
     * Draws the item dividers.
     *
     * @param itemView the current item that must be drawn with a divider.
     * @param c the divider canvas on which the divider must be drawn.
     * @param gridInfo the information about the grid.
     */
    private fun drawItemDividers(itemView: View, c: Canvas, gridInfo: StaggeredGrid) {
        val isRtl = gridInfo.layoutDirection.isRightToLeft
        val reversedLayout = gridInfo.layoutDirection.isBottomToTop

        // Round the view translations to whole pixels.
        val translationX = itemView.translationX.roundToInt()
        val translationY = itemView.translationY.roundToInt()

        // Calculate the coordinates of the divider section applying the current view translation and keeping the margins in mind.
        val left = translationX + itemView.leftWithMargin
        val right = translationX + itemView.rightWithMargin
        val top = translationY + itemView.topWithMargin
        val bottom = translationY + itemView.bottomWithMargin

        // Get the item sides.
        val position = itemView.staggeredCell()
        val itemSides = gridInfo.sidesAdjacentToCell(position)

        val isVerticalMainOrientation = gridInfo.orientation.isVertical

        // With a vertical main orientation the TOP and BOTTOM dividers are always rendered, otherwise the START and END ones.
        // The other dividers are rendered if the item doesn't lie on that side or if the reversed mode is active.
        val canRenderEnd = !isVerticalMainOrientation || !itemSides.contains(Side.END) || reversed
        val canRenderStart = !isVerticalMainOrientation || !itemSides.contains(Side.START) || reversed
        val canRenderTop = isVerticalMainOrientation || !itemSides.contains(Side.TOP) || reversed
        val canRenderBottom = isVerticalMainOrientation || !itemSides.contains(Side.BOTTOM) || reversed

        // Vertical dividers stretch by size above and below so they meet the horizontal ones at
        // the corners. With size 4, top 10 and bottom 50, an LTR end divider spans x from right to
        // right + 4 and y from 6 to 54.
        if (canRenderEnd) {
            // If the layout direction is RTL, the END side divider must be rendered on the item LEFT, otherwise on the right.
            val verticalStart = if (isRtl) left - size else right
            val verticalEnd = if (isRtl) left else right + size
            drawable.drawWithBounds(canvas = c, left = verticalStart, top = top - size, right = verticalEnd, bottom = bottom + size)
        }

        // This mirrors the END block: in RTL the START divider sits just past right, in LTR just
        // before left.
        if (canRenderStart) {
            // If the layout direction is RTL, the START side divider must be rendered on the item RIGHT, otherwise on the left.
            val verticalStart = if (isRtl) right else left - size
            val verticalEnd = if (isRtl) right + size else left
            drawable.drawWithBounds(canvas = c, left = verticalStart, top = top - size, right = verticalEnd, bottom = bottom + size)
        }

        // In a reversed layout the logical top of the item lies at the physical bottom, so the
        // strip moves from just above top to just below bottom.
        if (canRenderTop) {
            val horizontalStart = if (reversedLayout) bottom else top - size
            val horizontalEnd = if (reversedLayout) bottom + size else top
            drawable.drawWithBounds(canvas = c, left = left, top = horizontalStart, right = right, bottom = horizontalEnd)
        }

        // The bottom divider takes the opposite physical side from the top divider.
        if (canRenderBottom) {
            val horizontalStart = if (reversedLayout) top - size else bottom
            val horizontalEnd = if (reversedLayout) top else bottom + size
            drawable.drawWithBounds(canvas = c, left = left, top = horizontalStart, right = right, bottom = horizontalEnd)
        }
    }

    /**
     * Casts the [RecyclerView.LayoutManager] as a [StaggeredGridLayoutManager] and executes the [block] on that,
     * throwing an [IllegalLayoutManagerException] for any other layout manager.
     */
    private fun RecyclerView.LayoutManager.withStaggeredLayoutManager(block: (StaggeredGridLayoutManager) -> Unit) {
        // GridLayoutManager extends LinearLayoutManager, so it also gets the exception that names
        // DividerBuilder. Any other manager gets the generic exception.
        when (this) {
            is StaggeredGridLayoutManager -> block(this)
            is LinearLayoutManager -> throw IllegalLayoutManagerException(
                this::class.java,
                DividerBuilder::class.java
            )
            else -> throw IllegalLayoutManagerException(
                this::class.java
            )
        }
    }

    @VisibleForTesting
    internal fun isReversed() = reversed

    @VisibleForTesting
    internal fun getDrawable() = drawable

    @VisibleForTesting
    @Px
    internal fun getSize() = size
}
