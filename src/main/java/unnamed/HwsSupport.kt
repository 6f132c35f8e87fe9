/*
 * Compares the build's manufacturer string to HUAWEI, ignoring case, on every read.
 */
package unnamed

import android.os.Build

/** Whether the device is a Huawei one, whose WebView keeps its data in app_hws_webview */
object HwsSupport {
    val isSupported: Boolean
        get() = Build.MANUFACTURER.equals("HUAWEI", ignoreCase = true)
}
