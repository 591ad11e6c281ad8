package unnamed

import android.os.SystemClock
import android.util.Log
import java.io.File
import java.util.Arrays
import java.util.Collections
import java.util.concurrent.Executor
import javax.net.ssl.SSLSocket

// The kind selects which of the combined behaviours an instance provides.
open class SocketPlatform(@JvmField val kind: Int) : PlatformMarker, TlsExtensions, ProviderLike, SecurityProvider, ConnectionFilter, SocketAdapterFactory {

    /**
     * Each instance's kind selects its branch in convert(). Kinds 0–5 here match those branches.
     */
    companion object {
        @JvmField val toStringConverter = SocketPlatform(0)
        @JvmField val bufferingConverter = SocketPlatform(1)
        @JvmField val passThroughConverter = SocketPlatform(2)
        @JvmField val streamingConverter = SocketPlatform(3)
        @JvmField val unitConverter = SocketPlatform(4)
        @JvmField val voidConverter = SocketPlatform(5)

        @JvmStatic
        fun registerSuite(platform: SocketPlatform, name: String): CipherSuite {
            val suite = CipherSuite(name)
            CipherSuite.registry[name] = suite
            return suite
        }

        @JvmStatic
        fun hexToBytes(hex: String): ByteString? {
            // Odd-length input only warns and returns null. Each pair is read high nibble first,
            // so "0aff" becomes bytes 0x0a, 0xff.
            if (hex.length % 2 != 0) {
                Assertions.warn("Unexpected hex string: $hex")
                return null
            }
            val length = hex.length / 2
            val result = ByteArray(length)
            for (i in 0 until length) {
                val highDigit = CoroutineExceptions.decodeHexDigit(hex[i * 2])
                val lowDigit = CoroutineExceptions.decodeHexDigit(hex[i * 2 + 1])
                result[i] = ((highDigit shl 4) + lowDigit).toByte()
            }
            return ByteString(result)
        }

        @JvmStatic
        fun utf8ByteString(utf8String: String): ByteString {
            val result = ByteString(utf8String.toByteArray(Charsets.UTF_8))
            // Keeps the source string with the bytes, so the text form is already at hand.
            result.utf8 = utf8String
            return result
        }

        @JvmStatic
        fun fromString(string: String, normalize: Boolean): FilePath {
            return PathUtils.fromBuffer(BufferSink().apply { writeUtf8(string) }, normalize)
        }

        @JvmStatic
        fun fromFile(file: File): FilePath {
            return fromString(file.toString(), false)
        }
    }

    override fun onConnectionSpecs(socket: ConnectionSpec, isRequired: Boolean) {
    }

    override fun isConscrypt(socket: SSLSocket): Boolean {
        return StringComparisons.startsWith(socket.javaClass.name, "com.google.android.gms.org.conscrypt.", false)
    }

    @Throws(NoSuchMethodException::class)
    override fun getOpenSslSocketClass(socket: SSLSocket): SocketAdapter {
        var socketClass: Class<*>? = socket.javaClass
        // Walks up the superclass chain by simple name. If no ancestor matches, an AssertionError
        // is thrown.
        while (socketClass != null && socketClass.simpleName != "OpenSSLSocketImpl") {
            socketClass = socketClass.superclass
        }

        return if (socketClass != null) {
            OpenSslSocketAdapter(socketClass)
        } else {
            throw AssertionError("No OpenSSLSocketImpl superclass of socket of type ${socket.javaClass}")
        }
    }

    override fun hasFewFiles(): Boolean {
        return synchronized(FileCountCache) {
            // Re-lists the directory at most once per 30 calls or 30 seconds of uptime, whichever
            // comes first. Other calls reuse the cached answer.
            if (FileCountCache.checkCount++ >= 30 ||
                SystemClock.uptimeMillis() > FileCountCache.lastCheckMs + 30 * 1000L
            ) {
                FileCountCache.checkCount = 0
                FileCountCache.lastCheckMs = SystemClock.uptimeMillis()
                // A null listing counts as zero files, giving true. The result is true below 800
                // entries.
                FileCountCache.cachedResult = FileCountCache.dir.list()?.size ?: 0 < 800
            }

            FileCountCache.cachedResult
        }
    }

    override fun ignoreResult(code: Int, diagnosticCode: Any?) {
        // Instances of kind 27 ignore all results.
        if (kind == 27) return

        val resultCodeString = when (code) {
            1 -> "RESULT_INSTALL_SUCCESS"
            2 -> "RESULT_ALREADY_INSTALLED"
            3 -> "RESULT_UNSUPPORTED_ART_VERSION"
            4 -> "RESULT_NOT_WRITABLE"
            5 -> "RESULT_DESIRED_FORMAT_UNSUPPORTED"
            6 -> "RESULT_BASELINE_PROFILE_NOT_FOUND"
            7 -> "RESULT_IO_EXCEPTION"
            8 -> "RESULT_PARSE_EXCEPTION"
            10 -> "RESULT_INSTALL_SKIP_FILE_SUCCESS"
            11 -> "RESULT_DELETE_SKIP_FILE_SUCCESS"
            else -> ""
        }

        // Only the baseline-profile-missing, IO and parse results are logged. diagnosticCode must
        // then be a Throwable or null.
        if (code == 6 || code == 7 || code == 8) {
            Log.e(
                "ProfileInstaller",
                resultCodeString,
                diagnosticCode as Throwable?
            )
        }
    }

    override fun isSupported(socket: ConnectionSpec): Boolean {
        return false
    }

    override fun bothPriorityHigh(size: Size): Boolean {
        // A dimension that is not a FixedSize counts as Integer.MAX_VALUE, so unbounded sides
        // always pass. Both sides must exceed 100.
        val width = (size.width as? FixedSize)?.value ?: java.lang.Integer.MAX_VALUE
        val height = (size.height as? FixedSize)?.value ?: java.lang.Integer.MAX_VALUE
        return width > 100 && height > 100
    }

    fun copyBytes(bytes: ByteArray, offset: Int, length: Int): ByteArray {
        return when (kind) {
            // Both branches copy bytes[offset, offset+length). For example, offset 2 and length 3
            // copy indexes 2 to 4, and out-of-range bounds throw.
            10, 11 -> Arrays.copyOfRange(bytes, offset, length + offset)
            else -> {
                val result = ByteArray(length)
                System.arraycopy(bytes, offset, result, 0, length)
                result
            }
        }
    }

    fun buildTaskList(executor: Executor): List<TaskExecutor> {
        return listOf(TaskExecutor(executor))
    }

    fun emptyList(): List<Any> {
        return Collections.emptyList()
    }

    override fun convert(param: Any?): Any? {
        return when (kind) {
            // Throws on null input.
            0 -> param!!.toString()
            1 -> {
                val source = param as ResponseBody
                // Reads the whole body into memory, then closes the source even if copying fails.
                try {
                    val sourceBytes = BufferSink()
                    source.source().copyTo(sourceBytes)
                    ResponseBody(source.mediaType(), source.contentLength(), sourceBytes)
                } finally {
                    source.close()
                }
            }
            2 -> param as ResponseAdapter
            3 -> param as ResponseBody
            // Kinds 4 and above discard the body but still close it. Kind 4 returns Unit and
            // higher kinds return null.
            4 -> {
                (param as ResponseBody).close()
                Unit
            }
            else -> {
                (param as ResponseBody).close()
                null
            }
        }
    }

    @Synchronized
    fun getOrCreateSuite(javaName: String): CipherSuite {
        var result = CipherSuite.registry[javaName]
        if (result != null) {
            return result
        }
        var key = javaName
        // TLS_ and SSL_ prefixes are swapped to find an alias, for example TLS_X looks up SSL_X.
        if (StringComparisons.startsWith(javaName, "TLS_", false)) {
            key = "SSL_${javaName.substring(4)}"
        } else if (StringComparisons.startsWith(javaName, "SSL_", false)) {
            key = "TLS_${javaName.substring(4)}"
        }
        result = CipherSuite.registry[key] // Look for aliased version
        if (result == null) {
            result = CipherSuite(javaName) // Create a new object.
        }
        // Cache this suite for later lookups.
        CipherSuite.registry[javaName] = result
        return result
    }
}
