/*
 * Holds a request's url, method, headers and extras, with value equality over those four fields.
 * hashCode combines them in a multiply-by-31 chain, and toString always prints the body as null.
 */
package unnamed

/**
 * 网络请求
 */
class NetworkRequest(
    val url: String,
    val method: String,
    val headers: NetworkHeaders,
    val extras: Extras
) {
    // 请求体始终为 null，仅在 toString 和 hashCode 中占位
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is NetworkRequest) return false
        // Equality uses the same four fields as hashCode, so equal requests also hash alike.
        return url == other.url && method == other.method && headers == other.headers && extras == other.extras
    }

    override fun hashCode(): Int {
        var result = url.hashCode()
        result = 31 * result + method.hashCode()
        result = 31 * result + headers.hashCode()
        result = 31 * result
        result = 31 * result + extras.hashCode()
        return result
    }

    override fun toString(): String {
        return "NetworkRequest(url=" + url + ", method=" + method + ", headers=" + headers +
            ", body=null, extras=" + extras + ")"
    }
}
