/*
 * Reads the stream key from a system property on every call and returns its Base64-decoded bytes.
 */
package unnamed

import java.util.Base64

/**
 * The AES key of the encrypted stream URLs and category passwords ([UrlDecryptor]). It comes from
 * the setting (Java system property) `obtatro.stream_key`, the key in Base64, documented in the
 * README; unset, it is empty and nothing decrypts.
 */
object KeyProvider {
    fun getKey(): ByteArray {
        // Surrounding whitespace is dropped, so a blank value counts as unset; text that isn't
        // valid Base64 makes the decoder throw IllegalArgumentException.
        val text = System.getProperty("obtatro.stream_key")?.trim().orEmpty()
        return if (text.isEmpty()) ByteArray(0) else Base64.getDecoder().decode(text)
    }
}
