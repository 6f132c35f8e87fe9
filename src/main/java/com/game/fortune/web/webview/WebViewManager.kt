/*
 * Sets up, configures and tears down WebViews and hands non-web links to other apps. initWebView,
 * on Android P and later, gives each secondary process its own WebView data directory suffix, then
 * on the disk IO executor checks the lock files of the possible data directories and deletes and
 * recreates any that cannot be locked. initWebView must run before the process creates any
 * WebView, because setDataDirectorySuffix throws once one exists. configureSettings applies one
 * fixed settings and focus profile, destroyWebView detaches and destroys a view, and
 * startIntentUrl launches a matching activity for a parsed URI.
 */
package com.game.fortune.web.webview

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Context
import android.content.Intent
import android.os.Build
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import com.game.common.AppExecutors
import com.game.common.extension.showToast
import java.io.File
import java.io.RandomAccessFile
import unnamed.HwsSupport
import unnamed.ProcessFileUtils

object WebViewManager {

    private const val APP_WEBVIEW_DIR = "/app_webview"
    private const val APP_HWS_WEBVIEW_DIR = "/app_hws_webview"
    private const val WEBVIEW_LOCK_FILE = "/webview_data.lock"

    /**
     * Creates the file only when deleted is true, meaning the caller's delete succeeded; a failed
     * delete leaves the old file in place, and errors are only printed.
     */
    private fun ensureFile(file: File, deleted: Boolean) {
        try {
            if (deleted) {
                if (!file.exists()) {
                    file.createNewFile()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * A null view is ignored; otherwise the view is detached from its parent before loading is
     * stopped and it is destroyed.
     */
    fun destroyWebView(webView: WebView?) {
        webView?.run {
            if (parent is ViewGroup) {
                (parent as ViewGroup).removeView(this)
            }
            stopLoading()
            clearHistory()
            removeAllViews()
            destroy()
        }
    }

    fun getDefaultUserAgent(context: Context): String {
        return WebSettings.getDefaultUserAgent(context)
    }

    fun initWebView(context: Context) {
        // Both Context.dataDir and WebView.setDataDirectorySuffix need API 28, so older versions
        // skip all of this.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return
        }

        try {
            val pathSet = HashSet<String>()
            val dataDir: String = context.dataDir.absolutePath
            val channel = ProcessFileUtils.currentProcessName(context)
            // A secondary process is named like "pkg:push", so the part after the colon is taken
            // as its own suffix.
            val index = channel.indexOf(":")

            if (index >= 0 && index < channel.length) {
                // For "pkg:push" the suffix is "_push" and the path checked is
                // dataDir/app_webview_push/webview_data.lock.
                val channelId = channel.substring(index + 1)
                WebView.setDataDirectorySuffix(channelId)
                val suffix = "_$channelId"
                pathSet.add(dataDir + APP_WEBVIEW_DIR + suffix + WEBVIEW_LOCK_FILE)
                if (HwsSupport.isSupported) {
                    pathSet.add(dataDir + APP_HWS_WEBVIEW_DIR + suffix + WEBVIEW_LOCK_FILE)
                }
            } else {
                // With no colon, as in the main process "pkg", both the unsuffixed directory and
                // the "_pkg" variant are checked.
                val suffix = "_$channel"
                pathSet.add(dataDir + APP_WEBVIEW_DIR + WEBVIEW_LOCK_FILE)
                pathSet.add(dataDir + APP_WEBVIEW_DIR + suffix + WEBVIEW_LOCK_FILE)
                if (HwsSupport.isSupported) {
                    pathSet.add(dataDir + APP_HWS_WEBVIEW_DIR + WEBVIEW_LOCK_FILE)
                    pathSet.add(dataDir + APP_HWS_WEBVIEW_DIR + suffix + WEBVIEW_LOCK_FILE)
                }
            }

            // File checks run off the calling thread; the HashSet drops duplicate paths, and only
            // lock files that already exist are examined.
            AppExecutors.executeOnDiskIO {
                for (file in pathSet.asSequence().map { path -> File(path) }.filter { it.exists() }) {
                    deleteIfUnlocked(file)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    fun configureSettings(webView: WebView) {
        // Wide viewport together with overview mode lays pages out at their declared width and
        // zooms out to fit the screen, and MIXED_CONTENT_COMPATIBILITY_MODE lets secure pages load
        // some insecure subresources.
        webView.settings.apply {
            pluginState = WebSettings.PluginState.ON
            saveFormData = true
            allowFileAccess = true
            allowContentAccess = true
            javaScriptEnabled = true //开启JS
            javaScriptCanOpenWindowsAutomatically = true
            cacheMode = WebSettings.LOAD_DEFAULT
            setDatabaseEnabled(true)
            domStorageEnabled = true
            setGeolocationEnabled(true)
            setSupportMultipleWindows(true)
            useWideViewPort = true
            loadWithOverviewMode = true
            loadsImagesAutomatically = true
            builtInZoomControls = false
            displayZoomControls = false
            setSupportZoom(true)
            layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
            mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }

        // Making the view focusable in touch mode and requesting focus lets page inputs receive
        // keyboard input without an extra tap.
        webView.apply {
            scrollBarStyle = WebView.SCROLLBARS_OUTSIDE_OVERLAY
            setLayerType(WebView.LAYER_TYPE_HARDWARE, null)
            isFocusable = true
            isFocusableInTouchMode = true
            overScrollMode = WebView.OVER_SCROLL_NEVER
            requestFocusFromTouch()
            requestFocus()
        }
    }

    /**
     * 打开deep link
     */
    fun startIntentUrl(context: Context, url: String?): Boolean {
        // Null or blank input returns false without trying to parse or launch.
        if (url.isNullOrBlank()) {
            return false
        }
        try {
            // parseUri accepts both intent: URIs and plain URIs; malformed input throws and lands
            // in the catch below.
            val intent = Intent.parseUri(url, 0)
            if (intent.resolveActivity(context.packageManager) != null) {
                // Clearing component and selector after resolving means an explicit target in the
                // URI is not used, and BROWSABLE restricts the launch to activities that accept
                // links from a browser.
                intent.component = null
                intent.selector = null
                intent.addCategory(Intent.CATEGORY_BROWSABLE)
                // NEW_TASK is needed because the context may not be an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent)
                return true
            }
        } catch (e: Exception) {
            // Any thrown failure, including parse errors or a missing activity, shows this toast;
            // an intent that resolves to nothing returns false with no toast.
            context.showToast("The third-party app you opened is not installed")
            e.printStackTrace()
        }
        return false
    }

    // Releases the lock if it is free; otherwise deletes and recreates the lock file.
    @TargetApi(Build.VERSION_CODES.P)
    private fun deleteIfUnlocked(file: File) {
        try {
            RandomAccessFile(file, "rw").use { randomAccessFile ->
                val channel = randomAccessFile.channel
                // tryLock returns null when another process holds the lock, and throws when this
                // process already holds one, which the catch handles; a successful lock is
                // released at once.
                val lock = channel.tryLock()
                if (lock != null) {
                    lock.close()
                } else {
                    ensureFile(file, file.delete())
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // On any failure the file is deleted if present and recreated only when that delete
            // succeeded.
            ensureFile(file, if (file.exists()) file.delete() else false)
        }
    }
}
