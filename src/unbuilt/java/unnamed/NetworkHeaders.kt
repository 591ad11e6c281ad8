/*
 * Header map with value equality, a Content-Type lookup and a shared empty instance.
 */
package unnamed

import java.util.Locale

class NetworkHeaders(val headers: Map<String, List<String>>) {

    fun getContentType(): String? {
        // The name is lower-cased before the lookup, so a map that stores mixed-case keys misses
        // the value and returns null.
        val key = "Content-Type".lowercase(Locale.ROOT)
        return this.headers[key]?.let { ListUtils.valueOrNull(it) }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is NetworkHeaders) return false
        return this.headers == other.headers
    }

    override fun hashCode(): Int {
        return this.headers.hashCode()
    }

    override fun toString(): String {
        return "NetworkHeaders(data=${this.headers})"
    }

    companion object {
        val EMPTY: NetworkHeaders = NetworkHeadersBuilder().build()
    }
}
