/*
 * Lets page JavaScript close the screen through jsClose, registered under the JAVASCRIPT_NAME
 * name.
 */
package com.game.fortune.web

import android.webkit.JavascriptInterface
import androidx.fragment.app.Fragment

class AndroidJavaScript(private val fragment: Fragment) {
    private val activity by lazy {
        fragment.requireActivity()
    }

    @JavascriptInterface
    fun jsClose() {
        // JavascriptInterface calls arrive off the main thread, so finishing is posted to the UI
        // thread.
        activity.runOnUiThread {
            activity.finish()
        }
    }

    companion object {
        const val JAVASCRIPT_NAME = "Android"
    }
}
