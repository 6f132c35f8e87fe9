/*
 * Shows a web page or an HTML string inside a WebView taken from a shared pool, with a thin
 * progress bar for ordinary pages and none for games. onRestoreState reads the extras first.
 * initViews then takes a WebView from the pool, wires its clients, download listener and script
 * bridge, and adds it to the content container. Cookies are enabled only once the view is resumed.
 * loadData checks the network and calls loadContent, which prefers the URL over the HTML. The
 * contentLoaded flag decides whether retry reloads the page and whether the WebView follows pause
 * and resume, and onDestroyView returns the WebView to the pool.
 */
package com.game.fortune.web

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.withResumed
import com.game.common.base.BaseFragment
import com.game.common.extension.dpToPx
import com.game.common.extension.toHtmlContent
import com.game.common.utils.NetworkMonitor
import com.game.common.utils.Utility
import com.game.fortune.BuildConfig
import com.game.fortune.R
import com.game.fortune.web.webview.WebViewManager
import com.jeremyliao.liveeventbus.LiveEventBus
import kotlinx.coroutines.launch
import unnamed.AppLogger
import unnamed.WebViewPool

class WebFragment : BaseFragment() {

    /**
     * If both url and html are set, loadContent loads url and ignores html.
     */
    private var url: String? = null
    private var html: String? = null
    private var webView: WebView? = null
    private var progressBar: ProgressBar? = null
    /**
     * When true, no progress bar is created and the chrome client gets null instead of one.
     */
    private var webGame = false
    /**
     * Set only when loadContent actually starts a load; retry-by-reload and WebView pause/resume
     * depend on it.
     */
    private var contentLoaded = false
    /**
     * Defaults to true when the extra is absent, so the connectivity check runs unless it is
     * turned off.
     */
    private var checkNetwork = false
    /**
     * Defaults to false, so the WebView is not paused with the fragment unless a caller asks for
     * it.
     */
    private var handleLifecycle = false

    companion object {

        const val TAG = "Web"

        /**
         * 启用Cookie
         */
        private fun WebFragment.enableCookies() {
            // Third-party cookies are allowed for this fragment's webView, so webView must already
            // be set, which initViews does before the resumed callback runs.
            CookieManager.getInstance().run {
                setAcceptCookie(true)
                setAcceptThirdPartyCookies(webView, true)
                flush()
            }
        }

        /**
         * 下载监听
         */
        private fun WebFragment.onDownloadStart(
            url: String,
            userAgent: String?,
            contentDisposition: String?,
            mimeType: String?,
            contentLength: Long,
        ) {
            // Only the URL is passed on; the user agent, disposition, MIME type and length are not
            // used.
            Utility.openUrl(url)
        }

        fun newInstance(arguments: Bundle): WebFragment = WebFragment().apply {
            this.arguments = arguments
        }
    }

    override fun onRestoreState(bundle: Bundle) {
        super.onRestoreState(bundle)
        this.url = bundle.getString("com.fortune.extra.webUrl")
        this.html = bundle.getString("com.fortune.extra.webHtml")
        this.webGame = bundle.getBoolean("com.fortune.extra.webGame", false)
        this.checkNetwork = bundle.getBoolean("com.fortune.extra.checkNetWork", true)
        this.handleLifecycle = bundle.getBoolean("com.fortune.extra.handleLifecycle", false)
    }

    override fun getContentLayoutId(): Int = R.layout.fragment_web

    /**
     * Valid only after initViews has assigned webView; the non-null assertion throws before that.
     */
    override fun getContentView(): View = webView!!

    override fun onDestroyView() {
        super.onDestroyView()
        // 将WebView释放到池中
        webView?.let { WebViewPool.release(it) }
    }

    override fun initViews(rootView: View) {
        if (!webGame) {
            // A horizontal bar as wide as its parent and 3 dp high, styled with the app's progress
            // drawable.
            this.progressBar = ProgressBar(
                requireContext(),
                null,
                android.R.attr.progressBarStyleHorizontal
            ).apply {
                layoutParams =
                    ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, context.dpToPx(3f))
                progressDrawable =
                    ContextCompat.getDrawable(context, R.drawable.progress_bar_states)
            }
        }
        // 从池中获取一个WebView实例
        this.webView = WebViewPool.obtain(requireContext()).apply {
            webViewClient = CustomWebViewClient(requireContext(), this)
            // For games the chrome client receives no bar to update.
            webChromeClient = CustomWebChromeClient(fragment, if (webGame) null else progressBar)
            setDownloadListener { url, userAgent, contentDisposition, mimetype, contentLength ->
                onDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength)
            }
            // The page closes the screen through Android.jsClose()
            addJavascriptInterface(AndroidJavaScript(fragment), AndroidJavaScript.JAVASCRIPT_NAME)
        }
        // Settings are applied after the clients and the JS bridge are set on the pooled instance.
        WebViewManager.configureSettings(webView!!)
        // Remote debugging of page contents is on only in debug builds; this setting applies to
        // every WebView in the app.
        WebView.setWebContentsDebuggingEnabled(BuildConfig.DEBUG)
        val container = rootView.findViewById<FrameLayout>(R.id.content_container)
        // Index 0 puts the WebView first in the container, so the progress bar at index 1 draws on
        // top of it.
        container.addView(webView, 0)
        progressBar?.let { container.addView(it, 1) }
        // 页面进入RESUMED状态后启用Cookie
        with(viewLifecycleOwner) {
            // withResumed waits until the view lifecycle is at least RESUMED, and the coroutine
            // ends with that lifecycle if the view is destroyed first.
            lifecycleScope.launch {
                withResumed {
                    enableCookies()
                }
            }
        }
        // The page takes the loading view's place once it has loaded (posted for every page)
        LiveEventBus.get<Any>("com.fortune.action.game_load_finished").observe(viewLifecycleOwner) { uiManager.showContent() }
    }

    override fun loadData() {
        if (checkNetwork && !NetworkMonitor.getInstance().isConnected) {
            uiManager.showNetworkError()
        } else {
            uiManager.showLoading()
            loadContent()
        }
    }

    override fun onRetryAction(view: View) {
        // Reload is used only after a load has been started; otherwise the base class handles the
        // retry.
        if (webView != null && contentLoaded) {
            uiManager.showLoading()
            webView?.reload()
        } else {
            super.onRetryAction(view)
        }
    }

    /**
     * 加载URL或HTML
     */
    private fun loadContent() {
        // With neither value present, the error state is shown and contentLoaded stays false, so a
        // later retry falls back to the base class.
        if (url.isNullOrBlank() && html.isNullOrBlank()) {
            uiManager.showError()
            return
        }
        contentLoaded = true
        when {
            !url.isNullOrBlank() -> {
                webView?.loadUrl(url!!)
                AppLogger.tag(TAG).info("Web Url：${url}")
            }

            !html.isNullOrBlank() -> {
                val content = html!!.toHtmlContent()
                // With no base URL, the converted HTML loads as a standalone document in UTF-8.
                webView?.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null)
                AppLogger.tag(TAG).info("Web Html：$content")
            }
        }
    }

    /**
     * 返回上一页
     */
    fun goBackInWeb(): Boolean {
        // Returns true when it consumed the back press by going back in the page history. Returns
        // false when there is no WebView or no history, so the caller can handle back itself.
        webView?.let {
            if (it.canGoBack()) {
                it.goBack()
                return true
            }
        }
        return false
    }

    override fun onPause() {
        super.onPause()
        if (contentLoaded && handleLifecycle) {
            webView?.let {
                it.onPause()
                // pauseTimers halts layout, parsing and JavaScript timers for every WebView in the
                // process, not only this one.
                it.pauseTimers()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        if (contentLoaded && handleLifecycle) {
            webView?.let {
                it.onResume()
                it.resumeTimers()
            }
        }
    }
}
