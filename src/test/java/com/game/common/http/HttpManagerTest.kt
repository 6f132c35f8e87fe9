/*
 * Runs HttpManager's Retrofit services against two MockWebServer instances: one is set as the
 * shared base URL and the other is passed to createWithBaseUrl. Answers are queued in order, two
 * on the API server and one on the file server. The request counts at the end prove that each call
 * went to the server it was aimed at.
 */
package com.game.common.http

import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import unnamed.SF1Api

/** The services go to the API address the domain config names, and answers become results. */
class HttpManagerTest {
    private val api = MockWebServer()
    private val files = MockWebServer()

    @After
    fun stop() {
        api.shutdown()
        files.shutdown()
    }

    @Test
    fun servicesFollowTheBaseUrlAndParseAnswers() = runBlocking {
        api.enqueue(MockResponse().setBody("""{"code":200,"success":true,"data":{"fill_min_money":100}}"""))
        // An answer with success false and a code becomes a failed result; its apiException
        // carries the code and its errorMessage is the server's message.
        api.enqueue(MockResponse().setBody("""{"code":2013,"success":false,"message":"No password set"}"""))
        files.enqueue(MockResponse().setBody("""{"code":200,"success":true,"data":{"withdraw_max_money":9}}"""))

        // The domain config gives the address without the trailing '/' Retrofit needs
        HttpManager.getInstance().setBaseUrl(api.url("/").toString().trimEnd('/'))
        val service = HttpManager.getInstance().create(SF1Api::class.java)
        val config = service.getFrontConfig()
        assertTrue(config.isSuccess)
        assertEquals(100, config.data!!.fill_min_money)
        assertEquals("/data/getFrontSF1Conf.sf1", api.takeRequest().path)

        val failed = service.getFrontConfig()
        assertFalse(failed.isSuccess)
        assertEquals(2013, failed.apiException()!!.code)
        assertEquals("No password set", failed.errorMessage)

        // An explicit address takes precedence over the base URL set above, as the counts of one
        // and two confirm.
        val other = HttpManager.getInstance().createWithBaseUrl(files.url("/").toString(), SF1Api::class.java)
        assertEquals(9, other.getFrontConfig().data!!.withdraw_max_money)
        assertEquals(1, files.requestCount)
        assertEquals(2, api.requestCount)
    }
}
