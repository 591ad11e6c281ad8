/*
 * Reads two connection settings from Java system properties, trimming each and either normalising
 * or rejecting a blank value.
 */
package com.obtatro.app.util

/**
 * The server's base URL and the name of the header that carries the authorization code. Both come
 * from settings (Java system properties), documented in the README:
 * - `obtatro.base_url`: the base URL (a "/" is added when it has none); unset, this machine
 *   (`http://localhost/`).
 * - `obtatro.auth_header`: the header name; it has no default.
 */
object StringObfuscator {
    fun getBaseUrl(): String {
        val url = System.getProperty("obtatro.base_url")?.trim().orEmpty().ifEmpty { "http://localhost/" }
        // Only one slash is added, so a value ending in "/api" becomes "/api/" and a value already
        // ending in "/" is kept as is.
        return if (url.endsWith("/")) url else "$url/"
    }

    /**
     * A value that is blank after trimming counts as unset and throws as well.
     */
    fun getXAuthCodeHeader(): String =
        System.getProperty("obtatro.auth_header")?.trim()?.ifEmpty { null }
            ?: throw IllegalStateException("The setting obtatro.auth_header is not set")
}
