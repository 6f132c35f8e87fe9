/*
 * Uses Robolectric's shadows to give the active network Wi-Fi transport, then checks that
 * NetworkMonitor, asked with no network, reports WIFI.
 */
package com.game.common.utils

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
class NetworkMonitorTest {

    /** Without a network named, the state is the active network's */
    @Test
    fun stateOfTheActiveNetwork() {
        val network = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        // The capabilities are attached to activeNetwork, so the monitor only sees Wi-Fi if it
        // looks up the active network.
        shadowOf(network).setNetworkCapabilities(network.activeNetwork, capabilities)
        assertEquals(NetworkMonitor.NetworkState.WIFI, NetworkMonitor.getInstance().getNetworkState())
    }
}
