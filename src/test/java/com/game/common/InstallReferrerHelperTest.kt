/*
 * Installs a Play Store package with its install-referrer service on the Robolectric device, so
 * the Install Referrer library binds to a service that answers with a chosen referrer, then asks
 * InstallReferrerHelper to connect. The test checks two things: the referrer's query pairs reach
 * the server as a JSON header, and the utm_content value is saved as the invite code.
 */
package com.game.common

import android.content.ComponentName
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.os.Bundle
import com.game.common.config.Config
import com.google.android.finsky.externalreferrer.IGetInstallReferrerService
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stub.ServerRule
import stub.waitFor

/** The install referrer worker: what the Play Store tells of the install reaches the server */
@RunWith(RobolectricTestRunner::class)
class InstallReferrerHelperTest {
    @get:Rule
    val rule = ServerRule()

    /** The Play Store's referrer service on the device, answering as the store does */
    private fun installPlayStore(referrer: String) {
        val app = RuntimeEnvironment.getApplication()
        val service = ComponentName("com.android.vending", "com.google.android.finsky.externalreferrer.GetInstallReferrerService")
        // The package, the service and an intent filter for the bind action are all registered, so
        // the package manager can resolve the bind request to this service.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = service.packageName
            @Suppress("DEPRECATION")
            versionCode = 80837300
        })
        shadowOf(app.packageManager).addServiceIfNotPresent(service)
        shadowOf(app.packageManager).addIntentFilterForService(service, IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"))
        // Binding to that component hands back this binder. Its one method answers every request
        // with the given referrer and two fixed timestamps.
        shadowOf(app).setComponentNameAndServiceForBindService(service, object : IGetInstallReferrerService.Stub() {
            override fun c(request: Bundle) = Bundle().apply {
                putString("install_referrer", referrer)
                putLong("referrer_click_timestamp_seconds", 1_700_000_000)
                putLong("install_begin_timestamp_seconds", 1_700_000_060)
            }
        })
    }

    @Test
    fun referrerIsUploadedAndItsInviteCodeKept() {
        rule.knowServer()
        installPlayStore("utm_source=share&utm_medium=invite&utm_content=AB12")
        // The upload arrives after this call returns, so the test waits until the server has seen
        // it.
        InstallReferrerHelper.connectIfExpired(RuntimeEnvironment.getApplication())
        waitFor { rule.server.calls("/data/gprecordSF1Upload.sf1").isNotEmpty() }

        val sent = rule.server.calls("/data/gprecordSF1Upload.sf1").single().header("gpParams")
        // The three query pairs, in their original order, become one JSON object.
        assertEquals("""{"utm_source":"share","utm_medium":"invite","utm_content":"AB12"}""", sent)
        assertEquals("AB12", Config.instance.preferences.getString("com.fortune.key.invite_code", null))
    }
}
