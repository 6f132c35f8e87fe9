/*
 * Controls navigation and failure handling for a WebView. It posts a game_load_finished event
 * whenever a page finishes and cancels the load on any SSL error. When its own render process dies
 * it tears the view down and restarts the activity. A shared interceptor may answer resource
 * requests, and http links stay inside the WebView while other schemes go to external apps.
 */
package com.game.fortune.web

import android.app.Activity
import android.content.Context
import android.net.http.SslError
import android.view.ViewGroup
import android.webkit.RenderProcessGoneDetail
import android.webkit.SslErrorHandler
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import com.game.common.extension.isHttpUrl
import com.game.common.extension.restartActivity
import com.game.fortune.web.webview.WebViewManager
import com.game.fortune.web.webview.WebViewRequestInterceptor
import com.jeremyliao.liveeventbus.LiveEventBus
import unnamed.AppLogger
import unnamed.BuildVersion

class CustomWebViewClient(val context: Context, private val webView: WebView) : WebViewClient() {

    override fun onPageFinished(view: WebView, url: String?) {
        super.onPageFinished(view, url)
        AppLogger.tag("TAG").info("Web page finished! The url is ${url}")
        LiveEventBus.get<String>("com.fortune.action.game_load_finished").post("")
    }

    override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
        handler.cancel()
    }

    override fun onRenderProcessGone(view: WebView, detail: RenderProcessGoneDetail): Boolean {
        // Only the WebView this client was built with is handled, and only when
        // BuildVersion.isAtLeastOreo() holds; every other case gets the default handling.
        if (webView == view && BuildVersion.isAtLeastOreo()) {
            view.stopLoading()
            (view.parent as? ViewGroup)?.removeView(view)
            if (view.context is Activity) {
                (view.context as Activity).restartActivity()
            }
            return true
        }
        return super.onRenderProcessGone(view, detail)
    }

    override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? {
        // A null answer from the interceptor falls back to the default network load.
        return WebViewRequestInterceptor.instance.shouldInterceptRequest(request) ?: super.shouldInterceptRequest(
            view, request
        )
    }

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        val url = request.url.toString()
        if (url.isHttpUrl) {
            // Load web page in this WebView.
            view.loadUrl(url)
        } else {
            // Start a third party application.
            val result = WebViewManager.startIntentUrl(view.context, url)
            if (!result) {
                AppLogger.tag("Web").error("Failed to open third-party application!url = $url")
            }
        }
        // Returning true for every URL means WebView never navigates by itself; http links reach
        // it only through the loadUrl call above.
        return true
    }
}
