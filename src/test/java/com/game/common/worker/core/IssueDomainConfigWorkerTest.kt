/*
 * Points the domain config address at a MockWebServer, runs IssueDomainConfigWorker and observes
 * the domain_config event on LiveEventBus. Each test first clears the preferences and the received
 * flag, since both live on the shared Config instance. runUntil runs the worker once, then pumps
 * the main looper for up to ten seconds until its condition holds, because observers are called on
 * the main thread.
 */
package com.game.common.worker.core

import android.os.Looper
import com.game.common.config.Config
import com.jeremyliao.liveeventbus.LiveEventBus
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import unnamed.AppSettings
import unnamed.DomainConfig

/** The app finds its servers through the domain config file (worker, collector, event, prefs). */
@RunWith(RobolectricTestRunner::class)
class IssueDomainConfigWorkerTest {
    private val server = MockWebServer()
    private val delivered = mutableListOf<DomainConfig?>()

    @Before
    fun setUp() {
        Config.instance.preferences.edit().clear().commit()
        Config.instance.isDomainConfigReceived = false
        AppSettings.domainConfigUrl = server.url("/domain/addresses.json").toString()
        // observeForever needs no lifecycle, so every delivery, null included, lands in delivered.
        LiveEventBus.get<DomainConfig>("com.fortune.action.domain_config").observeForever { delivered += it }
    }

    @After
    fun stop() = server.shutdown()

    private fun runUntil(done: () -> Boolean) {
        IssueDomainConfigWorker().run()
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun configIsDeliveredOnceAndStored() {
        val body = """{"code":200,"success":true,"data":{"apiUrl":"http://api.test","h5Url":"http://h5.test"}}"""
        server.enqueue(MockResponse().setBody(body))
        server.enqueue(MockResponse().setBody(body))

        runUntil { delivered.isNotEmpty() }
        assertEquals("http://api.test", delivered.single()!!.apiUrl)
        val stored = Config.instance.preferences.getString("com.fortune.key.domain_config", null)!!
        assertTrue(stored, stored.contains("http://h5.test"))

        // The second run is awaited through its request count. The single entry in delivered shows
        // that an answer arriving after the first is not posted again.
        runUntil { server.requestCount == 2 && Config.instance.preferences.all.isNotEmpty() }
        assertEquals("a second answer is not delivered again", 1, delivered.size)
    }

    @Test
    fun failureIsRetriedOnceThenReportedAsNull() {
        // Two 500 answers cover the first try and the one retry.
        server.enqueue(MockResponse().setResponseCode(500))
        server.enqueue(MockResponse().setResponseCode(500))

        runUntil { delivered.isNotEmpty() }
        assertEquals(2, server.requestCount)
        // Once both tries fail, a null config is posted and nothing is stored.
        assertNull(delivered.single())
        assertNull(Config.instance.preferences.getString("com.fortune.key.domain_config", null))
    }
}
