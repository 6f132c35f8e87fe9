/*
 * Declares what an app-scope floating control reads from its helper, and keeps the live controls
 * in a map keyed by the helper's tag.
 */
package unnamed

import android.app.Activity
import com.petterp.floatingx.assist.FxScopeType

/**
 * A floating window's helper as its control reads it: its log, its tag, and its scope, which
 * setScope changes.
 */
interface FxControlHelper {
    var autoDowngraded: Boolean

    fun fxLog(): FxLogger

    fun tag(): String

    fun setScope(scope: FxScopeType)
}

/** A floating window's log; error() writes one message. */
interface FxLogger {
    fun error(message: String)
}

/** The activity a floating window's control shows in, if any. */
interface FxContextProvider {
    fun getActivity(): Activity?
}

/**
 * The app-scope controls that are alive, each under its helper's tag.
 */
object FxGlobalManager {
    /**
     * There is one control per tag: creating a control for a tag already in use replaces the older
     * entry.
     */
    private val controls = mutableMapOf<String, AppScopeFxControl>()

    /** Makes an app-scope control for helper and keeps it under the helper's tag. */
    fun createControl(helper: FxControlHelper): AppScopeFxControl =
        AppScopeFxControl(helper).also { controls[helper.tag()] = it }

    /** Forgets control, if it is still the one kept under tag. */
    fun removeControl(tag: String, control: AppScopeFxControl) {
        // This removes the entry only when the stored control is this one. If control A was
        // replaced by B under "fx", removing A leaves B in place.
        controls.remove(tag, control)
    }
}
