/*
 * Calls LocaleList.getDefault only for its effect and drops the returned list.
 */
package unnamed

import android.os.Build
import android.os.LocaleList

/**
 * Makes the platform's default locale list follow the default locale before it is replaced.
 */
object LocaleListSupport {
    fun ensureInitialized() {
        // LocaleList exists from API 24 (N), so older releases do nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList.getDefault()
        }
    }
}
