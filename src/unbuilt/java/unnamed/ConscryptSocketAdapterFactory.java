/*
 * Supplies a socket adapter only when ConscryptSocketAdapter.b is true and Conscrypt recognises
 * the socket. create ignores its socket argument and returns a fresh adapter.
 */
package unnamed;

import javax.net.ssl.SSLSocket;

import org.conscrypt.Conscrypt;

public final class ConscryptSocketAdapterFactory implements TlsExtensions {
    @Override // unnamed.TlsExtensions
    public final boolean matchesSocket(SSLSocket socket) {
        return ConscryptSocketAdapter.b && Conscrypt.isConscrypt(socket);
    }

    @Override // unnamed.TlsExtensions
    public final SocketAdapter create(SSLSocket socket) {
        return new ConscryptSocketAdapter();
    }
}
