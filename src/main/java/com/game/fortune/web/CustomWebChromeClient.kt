/*
 * Handles browser-level WebView callbacks for a fragment. It opens child windows as nested
 * WebViews and asks about geolocation through a dialog. It mirrors load progress into an optional
 * progress bar and routes file chooser requests through an activity result launcher. The pending
 * chooser callback is held in one field between onShowFileChooser and the launcher's result, then
 * cleared.
 */
package com.game.fortune.web

import android.net.Uri
import android.os.Message
import android.view.View
import android.webkit.GeolocationPermissions
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import com.game.common.widget.CustomDialog
import com.game.fortune.R
import com.game.fortune.web.webview.WebViewManager
import unnamed.AppLogger
import unnamed.FileChooserContract

class CustomWebChromeClient(private val fragment: Fragment, private val progressBar: ProgressBar?) : WebChromeClient() {
    private var filePathCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Registered when the client is constructed, so the client must exist before the fragment
     * starts. Each result goes to the stored callback once, then the field is nulled so a later
     * result finds nothing.
     */
    private val fileChooserLauncher = fragment.registerForActivityResult(FileChooserContract()) { uris ->
        filePathCallback?.onReceiveValue(uris.toTypedArray())
        filePathCallback = null
    }

    override fun onCreateWindow(view: WebView, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message): Boolean {
        val newWebView = WebView(view.context)
        WebViewManager.configureSettings(newWebView)
        newWebView.webViewClient = (CustomWebViewClient(view.context, newWebView))
        // This client itself, as its file chooser launcher can only be registered before the fragment starts
        newWebView.webChromeClient = this
        view.addView(newWebView)

        // The transport hands the new WebView back to the engine. Sending the message completes
        // window creation, and returning true reports that a window was made.
        val transport = resultMsg.obj as? WebView.WebViewTransport
        transport?.webView = newWebView
        resultMsg.sendToTarget()
        return true
    }

    override fun onGeolocationPermissionsShowPrompt(origin: String, callback: GeolocationPermissions.Callback) {
        val activity = fragment.requireActivity()
        CustomDialog.createBuilder(activity).setMessage(fragment.getString(R.string.permission_location_request_tips).format(origin))
                .setNegativeButton(R.string.action_cancel) { dialog ->
                    callback.invoke(origin, false, false)
                }.setPositiveButton(R.string.action_confirm) { dialog ->
                    callback.invoke(origin, true, false)
                }.setCancelable(true)
                .setCanceledOnTouchOutside(false)
                .create()
                .show()

        super.onGeolocationPermissionsShowPrompt(origin, callback)
    }

    override fun onProgressChanged(view: WebView, newProgress: Int) {
        progressBar?.apply {
            progress = newProgress
            // The bar shows only during partial loads: 0 and 100 both hide it, while 50 shows it.
            visibility = if (newProgress in 1..99) View.VISIBLE else View.GONE
        }
        AppLogger.tag("TAG").info("Web page progress is ${newProgress}")
        super.onProgressChanged(view, newProgress)
    }

    override fun onShowFileChooser(
            webView: WebView,
            filePathCallback: ValueCallback<Array<Uri>>,
            fileChooserParams: FileChooserParams
    ): Boolean {
        // A second request made before a result arrives replaces the stored callback.
        this.filePathCallback = filePathCallback
        fileChooserLauncher.launch(fileChooserParams)
        return true
    }
}
