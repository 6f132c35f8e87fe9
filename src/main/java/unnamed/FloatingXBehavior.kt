/*
 * Base for pluggable floating-view behaviors: subclasses override the empty lifecycle and layout
 * hooks, and attach must run first, since it supplies parentView and config.
 */
package unnamed

import android.content.res.Configuration
import com.petterp.floatingx.view.FxBasicContainerView

public abstract class FloatingXBehavior {
    public lateinit var config: FloatingHelper
    public open fun onDestroy() {
    }

    public open fun onConfigurationChanged(config: Configuration) {
    }

    public open fun onLayoutChanged(
        parentWidth: Int,
        parentHeight: Int,
        gravityX: Int,
        gravityY: Int,
    ) {
    }

    public var parentView: FxBasicContainerView? = null

    /**
     * config is lateinit, so reading it before attach throws.
     */
    public open fun attach(parentView: FxBasicContainerView) {
        this.parentView = parentView
        this.config = parentView.helper
    }
}
