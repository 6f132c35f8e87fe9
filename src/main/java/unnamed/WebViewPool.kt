/*
 * Recycles WebViews. obtain hands out a pooled one rewired to the new page's context, or builds
 * one inside a MutableContextWrapper. release resets a view and keeps at most two. The wrapper is
 * what lets a pooled view move between pages.
 */
package unnamed

import android.content.Context
import android.content.MutableContextWrapper
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * Keeps released WebViews for the next page, so a page does not pay for building one. A pooled
 * WebView runs on the application context until a page takes it again.
 */
object WebViewPool {
    private const val MAX_SIZE = 2

    private val pool = ArrayDeque<WebView>()

    /** A WebView for [context], taken from the pool when one is free */
    fun obtain(context: Context): WebView {
        // A new WebView is wrapped in a MutableContextWrapper so that release can later repoint
        // its context.
        val webView = pool.removeFirstOrNull() ?: return WebView(MutableContextWrapper(context))
        (webView.context as MutableContextWrapper).baseContext = context
        return webView
    }

    /** Takes [webView] off its page and keeps it, or destroys it when the pool is full */
    fun release(webView: WebView) {
        (webView.parent as? ViewGroup)?.removeView(webView)
        webView.stopLoading()
        webView.webChromeClient = null
        // A fresh default client replaces the page's own, so the old page's callbacks stop
        // receiving events.
        webView.webViewClient = WebViewClient()
        webView.setDownloadListener(null)
        val wrapper = webView.context as? MutableContextWrapper
        // A view built without the wrapper cannot be repointed, so it is destroyed instead of
        // pooled, as is any view beyond the second.
        if (wrapper == null || pool.size >= MAX_SIZE) {
            webView.destroy()
            return
        }
        // Loads a blank page and clears history so the next page starts without the last one's
        // content or back stack.
        webView.loadUrl("about:blank")
        webView.clearHistory()
        // Points the view at the application context while pooled, so the released page is no
        // longer referenced and can be collected.
        wrapper.baseContext = wrapper.applicationContext
        pool.addLast(webView)
    }
}
