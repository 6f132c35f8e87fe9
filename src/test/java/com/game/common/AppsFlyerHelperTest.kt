/*
 * Drives AppsFlyerHelper's conversion listener directly, built by reflection with the application
 * context, and checks what reaches the rule's server and the preferences. The first upload is made
 * to fail. The test then proves that the upload is retried, that the retried body carries the
 * conversion fields and the AppsFlyer ID, and that exactly the JSON that was sent is stored.
 */
package com.game.common

import android.content.Context
import com.appsflyer.AppsFlyerConversionListener
import com.game.common.config.Config
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stub.ServerRule
import stub.waitFor

/** The AppsFlyer worker: the conversion data the SDK reports reaches the server */
@RunWith(RobolectricTestRunner::class)
class AppsFlyerHelperTest {
    @get:Rule
    val rule = ServerRule()

    /** The listener AppsFlyerHelper.init hands the SDK */
    private val listener = Class.forName("com.game.common.AppsFlyerHelper\$ConversionListener")
        .getDeclaredConstructor(Context::class.java).apply { isAccessible = true }
        .newInstance(RuntimeEnvironment.getApplication()) as AppsFlyerConversionListener

    @Test
    fun firstLaunchConversionIsStoredAndUploadedAgainWhenTheUploadFails() {
        rule.knowServer()
        // Only the first upload fails, so the retry must succeed to give a count of two.
        rule.server.failNext("/data/recordSF1Upload.sf1")
        listener.onConversionDataSuccess(mapOf("is_first_launch" to true, "af_status" to "Non-organic", "media_source" to "invite"))
        waitFor { AppsFlyerHelper.isInitialized() }

        // Each upload carries its JSON in the params header; the list keeps the calls in order.
        val sent = rule.server.calls("/data/recordSF1Upload.sf1").map { it.header("params")!! }
        assertEquals(2, sent.size)
        assertTrue(sent[1], sent[1].contains("\"af_status\":\"Non-organic\"") && sent[1].contains("\"appsflyerUID\""))
        assertEquals(sent[1], Config.instance.preferences.getString("com.fortune.key.apps_flyer_data", null))
    }
}
