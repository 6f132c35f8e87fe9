package unnamed

import android.app.Activity

import com.petterp.floatingx.assist.FxScopeType
import com.petterp.floatingx.imp.FxBasisControlImp
import com.petterp.floatingx.imp.system.FxSystemPlatformProvider

class AppScopeFxControl(helper:FxControlHelper) : FxBasisControlImp<FxControlHelper, FxSystemPlatformProvider>(helper),
    FxContextProvider {
    override fun s(f: FxControlHelper): FxSystemPlatformProvider =
        FxSystemPlatformProvider(t(), this)

    override fun getActivity(): Activity? {
        return null
    }

    /**
     * Scope and flag must change before createControl, so the new control is built for app scope.
     */
    fun downgradeToAppScope() {
        t().fxLog()
            .error("tag:[${t().tag()}] auto downgrade to app activity scope!")
        t().setScope(FxScopeType.APP)
        // mark the helper as downgraded before recreating its control
        t().autoDowngraded = true
        FxGlobalManager.createControl(t()).a()
    }

    /**
     * Unregisters under the t().tag() key only after the base teardown.
     */
    override fun x() {
        super.x()
        FxGlobalManager.removeControl(t().tag(), this)
    }
}
