/*
 * Adapts a RealCall for connection code: it exposes the call's codec, canceled flag and socket,
 * attaches a codec once, and adds or removes Exchange objects in the call's exchanges collection.
 * attachCodec must run before anything reads codec as non-null, and untrackCall removes what
 * trackCall added.
 */
package unnamed

import java.io.IOException
import java.net.Socket

class CallConnectionUser(val connection: RealCall, connectionPool: ConnectionPool, val request: RealInterceptorChain) {
   val codec: RealConnection?
      get() = connection.codec

   /**
    * True once the call has been canceled.
    */
   val isShutdown: Boolean
      get() = connection.canceled

   fun attachCodec(codec: RealConnection) {
      // A second codec cannot be attached; this throws IllegalStateException if one is already
      // set.
      check(connection.codec == null)
      connection.codec = codec
      // The call is registered with the codec only after the codec is stored on the connection.
      codec.calls.add(CallReference(connection, connection.tag))
   }

   fun getSocket(): Socket? {
      return connection.socket()
   }

   fun onCodecReleased(codec: RealConnection) {
   }

   fun onConnectFailed(route: Route, failure: IOException) {
   }

   fun onConnectStart(route: Route) {
   }

   fun onRequestComplete(response: Response) {
   }

   fun isNotGetRequest(): Boolean {
      // The comparison is case-sensitive: "get" counts as not GET.
      return request.request.method != "GET"
   }

   fun trackCall(exchange: Exchange) {
      connection.exchanges.add(exchange)
   }

   fun untrackCall(exchange: Exchange) {
      connection.exchanges.remove(exchange)
   }
}
