/*
 * Maps the FloatingController interface onto a FloatingHelper: each setter writes settings into
 * helper. Setters that change placement (margins, adsorb direction, edge offset, immersive, adjust
 * screen) then ask the provider's EdgeMover to move the window back to the edge. provider may be
 * null or replaced at any time. While it is null, settings are still stored, but nothing moves
 * until a later placement call finds a mover.
 */
package unnamed

import com.petterp.floatingx.assist.FxAdsorbDirection
import com.petterp.floatingx.assist.FxDisplayMode

class FloatingWindowController<F : FloatingHelper, P : MoveProvider<F>>(
    val helper: F,
    var provider: P?,
) : FloatingController {
    /**
     * Read through provider on each access, so swapping or clearing the provider takes effect at
     * once.
     */
    val edgeMover: EdgeMover? get() = provider?.getEdgeMover()

    override fun setBorderMargin(top: Float, left: Float, bottom: Float, right: Float) {
        with(helper.margins) {
            this.top = top
            this.left = left
            this.bottom = bottom
            this.right = right
            // Runs after all four margins are written, so the move uses the new values rather than
            // a mix of old and new.
            edgeMover?.moveToEdge()
        }
    }

    override fun setFloatingListener(listener: FloatingListener) {
        helper.floatingListener = listener
    }

    override fun setAnimation(enable: Boolean, animationImpl: AnimationImpl) {
        helper.animationEnabled = enable
        helper.animationImpl = animationImpl
    }

    override fun clearFloatingImpl() {
        helper.floatingImpl?.clear()
    }

    /**
     * Only changes displayMode: enabled maps to Normal and disabled to ClickOnly.
     */
    override fun setTouchEnabled(enabled: Boolean) =
        if (enabled) setDisplayMode(FxDisplayMode.Normal) else setDisplayMode(FxDisplayMode.ClickOnly)

    /**
     * Also writes dependent, which overwrites any value set earlier through setDependent.
     */
    override fun setFloatingImpl(impl: FloatingImpl, dependent: Boolean) {
        helper.floatingImpl = impl
        helper.dependent = dependent
    }

    override fun setAbsoluteEdge(absoluteEdge: Boolean) {
        helper.absoluteEdge = absoluteEdge
    }

    override fun setTouchListener(touchListener: TouchListener) {
        helper.touchListener = touchListener
    }

    override fun setAdsorbDirection(direction: FxAdsorbDirection) {
        helper.adsorbDirection = direction
        edgeMover?.moveToEdge()
    }

    override fun setEdgeOffset(percent: Float) {
        helper.edgeOffset = percent
        edgeMover?.moveToEdge()
    }

    override fun setAnimationEnabled(enable: Boolean) {
        helper.animationEnabled = enable
    }

    override fun setImmersive(immersive: Boolean) {
        helper.immersive = immersive
        edgeMover?.moveToEdge()
    }

    override fun setDisplayMode(mode: FxDisplayMode) {
        helper.displayMode = mode
    }

    override fun setDependent(dependent: Boolean) {
        helper.dependent = dependent
    }

    override fun setAdjustScreen(adjustScreen: Boolean) {
        helper.adjustScreen = adjustScreen
        edgeMover?.moveToEdge()
    }
}
