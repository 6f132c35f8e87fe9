/*
 * Gives the app one lazily created HttpManager, and its Retrofit instances all share a single
 * OkHttp client, so every service gets the same timeouts, session headers and Gson converter.
 * create reads the current Retrofit. setBaseUrl replaces that Retrofit with a new one, so services
 * made before the swap keep the old address. createWithBaseUrl builds a separate Retrofit on each
 * call and leaves the shared one untouched.
 */
package com.game.common.http

import com.game.common.config.Config
import com.game.common.extension.getGson
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds the Retrofit services of the app on one OkHttp client. The services go to the API
 * address that [setBaseUrl] was last given (the domain config names it); [createWithBaseUrl]
 * builds one for another address.
 */
class HttpManager private constructor() {

    companion object {
        /** Where requests go before the domain config names the API address */
        const val DEFAULT_BASE_URL = "http://localhost/"

        /**
         * The SYNCHRONIZED lazy mode means concurrent first calls to getInstance build only one
         * manager.
         */
        private val sharedInstance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { HttpManager() }

        fun getInstance(): HttpManager = sharedInstance
    }

    private val client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(Config.TIMEOUT_SECONDS, TimeUnit.SECONDS)
        .readTimeout(Config.TIMEOUT_SECONDS, TimeUnit.SECONDS)
        .writeTimeout(Config.TIMEOUT_SECONDS, TimeUnit.SECONDS)
        .addInterceptor { chain ->
            // Requests carry the session the app holds, under the names the app gives these values
            // (none before sign-in, nor where no application runs)
            val request = chain.request().newBuilder()
            // If reading any of the three values throws, none of the headers is added, not just
            // the failing one. An empty value leaves out only its own header, so a header is never
            // sent blank.
            runCatching { Config.instance.run { mapOf("accessToken" to accessToken, "ckky" to getCookieKey(), "uId" to userId) } }
                .getOrNull()?.forEach { (name, value) -> if (value.isNotEmpty()) request.header(name, value) }
            chain.proceed(request.build())
        }
        .build()

    /**
     * Volatile, so a create call on another thread sees the Retrofit that setBaseUrl stored last.
     */
    @Volatile
    private var retrofit: Retrofit = buildRetrofit(DEFAULT_BASE_URL)

    fun setBaseUrl(baseUrl: String) {
        retrofit = buildRetrofit(baseUrl)
    }

    fun <T> create(service: Class<T>): T = retrofit.create(service)

    /**
     * Builds a new Retrofit each time, and the address is not kept for later create calls.
     */
    fun <T> createWithBaseUrl(baseUrl: String, service: Class<T>): T = buildRetrofit(baseUrl).create(service)

    private fun buildRetrofit(baseUrl: String): Retrofit = Retrofit.Builder()
        // Retrofit takes a base address only when it ends with '/'
        .baseUrl(if (baseUrl.endsWith("/")) baseUrl else "$baseUrl/")
        .client(client)
        .addConverterFactory(GsonConverterFactory.create(getGson()))
        .build()
}
