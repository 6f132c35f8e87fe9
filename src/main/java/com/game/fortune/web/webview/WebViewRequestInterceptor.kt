/*
 * Answers WebView subresource requests through a shared OkHttp client with its own disk cache, so
 * static files can be served from cache, including while offline. shouldInterceptRequest drops
 * redirected requests, and fetchResponse filters by scheme and file extension, makes a blocking
 * call, and wraps the body, MIME type, charset, headers and status into a WebResourceResponse.
 * Returning null at any step leaves the request for WebView to load itself.
 */
package com.game.fortune.web.webview

import android.webkit.MimeTypeMap
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import com.game.common.ApplicationHelper
import com.game.common.extension.getExternalCacheFile
import com.game.common.extension.isHttpUrl
import com.game.common.utils.NetworkMonitor
import java.net.Proxy
import java.util.concurrent.TimeUnit
import kotlin.LazyThreadSafetyMode
import okhttp3.Cache
import okhttp3.CacheControl
import okhttp3.OkHttpClient
import okhttp3.Request
import unnamed.AppLogger
import unnamed.ExtensionFilter
import unnamed.BuildVersion

/**
 * WebView请求拦截
 */
class WebViewRequestInterceptor {

    /**
     * Built on first use, so the cache directory is resolved only when the first request arrives.
     */
    private val httpClient by lazy {
        buildHttpClient()
    }

    private fun buildHttpClient(): OkHttpClient {
        val cacheDir =
            ApplicationHelper.getApplication().getExternalCacheFile(CACHE_DIR_NAME)

        return OkHttpClient.Builder().apply {
            // Redirects are not followed, so a 3xx comes back to fetchResponse, which returns null
            // and lets WebView follow it.
            proxy(Proxy.NO_PROXY)
            cache(Cache(cacheDir, CACHE_SIZE_BYTES))
            followRedirects(false)
            followSslRedirects(false)
            connectTimeout(30, TimeUnit.SECONDS)
            readTimeout(30, TimeUnit.SECONDS)
            writeTimeout(30, TimeUnit.SECONDS)
        }.build()
    }

    companion object {
        private const val LOG_TAG = "WebView"
        private const val CACHE_DIR_NAME = "game_cache"
        /**
         * 20 × 1024 × 1024 = 20,971,520 bytes.
         */
        private const val CACHE_SIZE_BYTES = 20L * 1024L * 1024L

        /**
         * WebView calls shouldInterceptRequest on background threads, so SYNCHRONIZED ensures only
         * one interceptor, and one cache, is ever created.
         */
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            WebViewRequestInterceptor()
        }
    }

    fun shouldInterceptRequest(request: WebResourceRequest): WebResourceResponse? {
        // WebResourceRequest.isRedirect exists only from API 24.
        if (BuildVersion.isAtLeastNougat() && request.isRedirect) {
            return null
        }
        val url = request.url.toString()
        val headers = request.requestHeaders
        return fetchResponse(url, headers)
    }

    private fun fetchResponse(
        url: String,
        headers: Map<String, String>?
    ): WebResourceResponse? {
        if (url.isEmpty() || !url.isHttpUrl()) {
            return null
        }

        val extension = MimeTypeMap.getFileExtensionFromUrl(url)
        if (extension.isEmpty() || ExtensionFilter.isBlocked(extension) || !ExtensionFilter.isAllowed(
                extension
            )
        ) {
            return null
        }

        try {
            val mimeTypeOfUrl = MimeTypeMap.getSingleton()
                .getMimeTypeFromExtension(extension)

            val request = Request.Builder().apply {
                url(url)

                // addHeader keeps every forwarded header, even when names repeat.
                headers?.forEach { (key, value) ->
                    addHeader(key, value)
                }

                // When offline, only cached copies are used; a cache miss yields OkHttp's 504,
                // which fails isSuccessful and returns null.
                if (!NetworkMonitor.instance.isConnected) {
                    cacheControl(CacheControl.FORCE_CACHE)
                }

            }.build()

            val response = httpClient.newCall(request).execute()
            // Closing the rejected response releases its connection.
            if (!response.isSuccessful || response.isRedirect) {
                response.close()
                return null
            }

            if (response.cacheResponse != null) {
                AppLogger.tag(LOG_TAG).debug("Response from cache: $url")
            } else {
                AppLogger.tag(LOG_TAG).debug("Response from server: $url")
            }

            var encoding = "utf-8"
            val contentType = response.header("Content-Type")
            if (!contentType.isNullOrEmpty() && contentType.contains(";")) {
                // For "text/css; charset=ISO-8859-1" the pairs are ("text/css", "") and
                // ("charset", "ISO-8859-1"), so encoding becomes ISO-8859-1; the MIME type itself
                // comes from the extension, not this header.
                val charsetParam = contentType
                    .split(";")
                    .map { param ->
                        val parts = param.split("=".toRegex(), 2)
                        Pair(parts[0].trim(), parts.getOrElse(1) { "" }.trim())
                    }
                    .firstOrNull { pair ->
                        pair.first.equals("charset", ignoreCase = true)
                    }

                charsetParam?.let { pair ->
                    encoding = pair.second
                }
            }

            // The body stream is not closed here; it is handed to WebView to read.
            val body = response.body!!.byteStream()
            val webResourceResponse = WebResourceResponse(mimeTypeOfUrl, encoding, body)
            val responseHeaderMap: Map<String, String> =
                response.headers.toMultimap().mapValues { entry -> entry.value.joinToString(";") }
            webResourceResponse.responseHeaders = responseHeaderMap
            webResourceResponse.setStatusCodeAndReasonPhrase(
                response.code,
                response.message.trim().ifEmpty { "OK" }
            )

            return webResourceResponse
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

}
