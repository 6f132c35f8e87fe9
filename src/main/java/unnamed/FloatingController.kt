/*
 * Declares the live setters of a floating window, which mirror the fields of FloatingHelper:
 * margins, listeners, animation, shown content, touch, edge snapping, offset, immersion, display
 * mode and screen adjustment. The small interfaces below are the types those settings hold.
 * MoveProvider may return no EdgeMover, so a caller checks for null before calling moveToEdge.
 */
package unnamed

import com.petterp.floatingx.assist.FxAdsorbDirection
import com.petterp.floatingx.assist.FxDisplayMode

/**
 * Changes the settings of a floating window while it shows.
 */
interface FloatingController {
    /**
     * The four margins are set together in the order top, left, bottom, right, not the usual
     * left-first order.
     */
    fun setBorderMargin(top: Float, left: Float, bottom: Float, right: Float)
    fun setFloatingListener(listener: FloatingListener)
    fun setAnimation(enable: Boolean, animationImpl: AnimationImpl)
    fun clearFloatingImpl()
    fun setTouchEnabled(enabled: Boolean)
    fun setFloatingImpl(impl: FloatingImpl, dependent: Boolean)
    fun setAbsoluteEdge(absoluteEdge: Boolean)
    fun setTouchListener(touchListener: TouchListener)
    fun setAdsorbDirection(direction: FxAdsorbDirection)
    fun setEdgeOffset(percent: Float)
    fun setAnimationEnabled(enable: Boolean)
    fun setImmersive(immersive: Boolean)
    fun setDisplayMode(mode: FxDisplayMode)
    fun setDependent(dependent: Boolean)
    fun setAdjustScreen(adjustScreen: Boolean)
}

/** Hears a floating window's events. */
interface FloatingListener

/** Animates a floating window in and out. */
interface AnimationImpl

/** Content that a floating window shows; clear() lets it go. */
interface FloatingImpl {
    fun clear()
}

/** Hears touches on a floating window. */
interface TouchListener

/** Moves a floating window for its settings. */
interface MoveProvider<F : FloatingHelper> {
    fun getEdgeMover(): EdgeMover?
}

/** Snaps a floating window to the edge its settings name. */
interface EdgeMover {
    fun moveToEdge()
}
