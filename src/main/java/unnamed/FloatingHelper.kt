/*
 * Holds one floating window's settings as plain mutable fields with defaults: no margins, no
 * listeners or content, every flag off, snapping left or right, and normal display.
 */
package unnamed

import com.petterp.floatingx.assist.FxAdsorbDirection
import com.petterp.floatingx.assist.FxDisplayMode

/**
 * The settings of one floating window: FloatingWindowController changes them and the window's
 * views read them.
 */
open class FloatingHelper {
    /** Distances the window keeps from the screen edges, in pixels. */
    class Margins {
        var top: Float = 0f
        var left: Float = 0f
        var bottom: Float = 0f
        var right: Float = 0f
    }

    /**
     * Because this is a val, the Margins object stays the same and its four sides change in place,
     * so readers holding it see the updates.
     */
    val margins = Margins()
    var floatingListener: FloatingListener? = null
    var animationEnabled: Boolean = false
    var animationImpl: AnimationImpl? = null
    var floatingImpl: FloatingImpl? = null
    var dependent: Boolean = false
    var absoluteEdge: Boolean = false
    var touchListener: TouchListener? = null
    var adsorbDirection: FxAdsorbDirection = FxAdsorbDirection.LEFT_OR_RIGHT
    var edgeOffset: Float = 0f
    var immersive: Boolean = false
    var displayMode: FxDisplayMode = FxDisplayMode.Normal
    var adjustScreen: Boolean = false
}
