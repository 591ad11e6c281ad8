/*
 * Configures TLS sockets through Android's SSLSockets API: it turns on session tickets, offers
 * ALPN application protocols and reads back the protocol the handshake chose. isSupported gates
 * the adapter by API level, and isSupportedSocket checks a single socket. configureTls must run
 * before the handshake for the offered protocols to take effect.
 */
package unnamed

import android.net.ssl.SSLSockets
import android.os.Build
import java.io.IOException
import javax.net.ssl.SSLParameters
import javax.net.ssl.SSLSocket

class Android10SocketAdapter : SocketAdapter {
    /**
     * The SSLSockets calls below need API level 29 or higher.
     */
    override fun isSupported(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q

    override fun isSupportedSocket(socket: SSLSocket): Boolean = SSLSockets.isSupportedSocket(socket)

    @Throws(IOException::class)
    override fun configureTls(
        sslSocket: SSLSocket,
        hostname: String?,
        protocols: List<@JvmSuppressWildcards Protocol>,
    ) {
        try {
            SSLSockets.setUseSessionTickets(sslSocket, true)
            val sslParameters: SSLParameters = sslSocket.sslParameters
            // Platform.applicationProtocolNames turns the Protocol values into the name strings
            // that ALPN carries.
            sslParameters.applicationProtocols =
                Platform.applicationProtocolNames(protocols).toTypedArray()
            sslSocket.sslParameters = sslParameters
        } catch (iae: IllegalArgumentException) {
            // Rethrown as the IOException this method declares, keeping the original as the cause.
            throw IOException("Android internal error", iae)
        }
    }

    /**
     * Returns the negotiated application protocol, or null if there is none.
     */
    override fun getSelectedProtocol(sslSocket: SSLSocket): String? {
        return try {
            val socketApplicationProtocol: String? = sslSocket.applicationProtocol
            // An empty protocol name is treated the same as none.
            if (socketApplicationProtocol == null || socketApplicationProtocol == "") null else socketApplicationProtocol
        } catch (e: UnsupportedOperationException) {
            null
        }
    }
}
