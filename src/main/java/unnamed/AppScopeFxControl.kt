/*
 * Drives a floating-window control through the system platform provider rather than an activity.
 * Downgrading switches the shared helper to APP scope, flags it, and has the global manager create
 * and initialize a replacement control.
 */
package unnamed

import android.app.Activity

import com.petterp.floatingx.assist.FxScopeType
import com.petterp.floatingx.imp.FxBasisControlImp
import com.petterp.floatingx.imp.system.FxSystemPlatformProvider

class AppScopeFxControl(helper:FxControlHelper) : FxBasisControlImp<FxControlHelper, FxSystemPlatformProvider>(helper),
    FxContextProvider {
    /**
     * Ignores the parameter f and builds the provider from getHelper() and this control.
     */
    override fun createPlatformProvider(f: FxControlHelper): FxSystemPlatformProvider =
        FxSystemPlatformProvider(getHelper(), this)

    /**
     * Always null, so callers get no activity from this control.
     */
    override fun getActivity(): Activity? {
        return null
    }

    fun downgradeToAppScope() {
        getHelper().fxLog()
            .error("tag:[${getHelper().tag()}] auto downgrade to app activity scope!")
        getHelper().setScope(FxScopeType.APP)
        // mark the helper as downgraded before recreating its control
        getHelper().autoDowngraded = true
        FxGlobalManager.createControl(getHelper()).initProvider()
    }

    /**
     * Unregisters under the getHelper().tag() key only after the base teardown.
     */
    override fun reset() {
        super.reset()
        FxGlobalManager.removeControl(getHelper().tag(), this)
    }
}
