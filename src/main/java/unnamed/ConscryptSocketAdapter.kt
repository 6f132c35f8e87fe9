/*
 * Lets OkHttp apply its TLS setup to Conscrypt sockets. The companion factory lets a deferred
 * adapter choose this class only for Conscrypt sockets on a supported Conscrypt platform. Each
 * adapter method then checks the socket again, so other sockets get null or are left unchanged.
 */
package unnamed

import javax.net.ssl.SSLSocket

import okhttp3.Protocol
import okhttp3.internal.platform.ConscryptPlatform
import okhttp3.internal.platform.Platform
import okhttp3.internal.platform.android.DeferredSocketAdapter
import okhttp3.internal.platform.android.SocketAdapter

class ConscryptSocketAdapter : SocketAdapter {
    companion object {
        /**
         * The && short-circuits, so isConscrypt runs only when the Conscrypt platform reports
         * support.
         */
        val factory: DeferredSocketAdapter.Factory = object : DeferredSocketAdapter.Factory {
                override fun matchesSocket(sslSocket: SSLSocket): Boolean {
                    return ConscryptPlatform.Companion.isSupported && org.conscrypt.Conscrypt.isConscrypt(sslSocket)
                }

                override fun create(sslSocket: SSLSocket): SocketAdapter {
                    // Each matched socket gets a new adapter, which holds no state.
                    return ConscryptSocketAdapter()
                }

            }
    }

    override fun isSupported(): Boolean {
        return ConscryptPlatform.Companion.isSupported
    }

    override fun matchesSocket(sslSocket: SSLSocket): Boolean {
        return org.conscrypt.Conscrypt.isConscrypt(sslSocket)
    }

    override fun getSelectedProtocol(sslSocket: SSLSocket): String? {
        return if (matchesSocket(sslSocket)) org.conscrypt.Conscrypt.getApplicationProtocol(sslSocket) else null
    }

    override fun configureTlsExtensions(sslSocket: SSLSocket, hostname: String?, protocols: List<Protocol>) {
        if (matchesSocket(sslSocket)) {
            org.conscrypt.Conscrypt.setUseSessionTickets(sslSocket, true)
            // Session tickets are enabled first, then the protocol list is converted to ALPN names
            // and passed as an array.
            org.conscrypt.Conscrypt.setApplicationProtocols(sslSocket, Platform.Companion.alpnProtocolNames(protocols).toTypedArray<String>())
        }

    }
}
