package unnamed

import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method

open class NetworkUtils : ScrollEventListener {

    /**
     * Returns false in this class; since invokeDefaultMethod throws AssertionError, a subclass
     * returning true must override both.
     */
    open fun supportsDefaultMethod(method: Method): Boolean {
        return false
    }

    @Throws(
        IllegalAccessException::class,
        InstantiationException::class,
        NoSuchMethodException::class,
        InvocationTargetException::class
    )
    open fun invokeDefaultMethod(
        method: Method,
        declaringClass: Class<*>?,
        proxy: Any?,
        args: Array<Any?>?
    ): Any? {
        throw AssertionError()
    }

    /**
     * Positions are zero-based but the label is one-based, e.g. position 0 gives "parameter #1".
     */
    open fun parameterName(method: Method?, position: Int): String {
        return "parameter #" + (position + 1)
    }

    override fun onScrollProgress(direction: Int, position: Int, offset: Int, extra: Int) {
    }

    override fun onScrollLimit(direction: Int, position: Int, offset: Int, extra: Boolean) {
    }

    open fun isAllowed(keyword: CharSequence): Boolean {
        return false
    }

    companion object {
        /**
         * Binary search over newline-separated entries in [domain] for the entry that equals the
         * labels of [rules] from index [firstLabelIndex] on, joined by dots. Returns that entry, or null.
         */
        @JvmStatic
        fun findMatchingRule(
            domain: ImmutableBytes,
            rules: Array<ImmutableBytes>,
            firstLabelIndex: Int
        ): String? {
            // lo and hi are byte offsets into domain, not entry indexes, so each probe first
            // realigns to an entry start; hi is exclusive.
            var hi = domain.size()
            var lo = 0
            while (lo < hi) {
                // Back up from the midpoint to the '\n' that ends the previous entry.
                var mid = (lo + hi) / 2
                // Stops at -1 when mid lies in the first entry, which makes start 0.
                while (mid > -1 && domain.byteAt(mid) != '\n'.code.toByte()) {
                    mid--
                }
                val start = mid + 1

                // Find the '\n' that ends this entry.
                var length = 1
                var end: Int
                // Every entry, the last one included, must end with '\n'; this scan has no other
                // stop. Entries are at least one byte long.
                while (true) {
                    end = start + length
                    if (domain.byteAt(end) == '\n'.code.toByte()) {
                        break
                    }
                    length++
                }
                val entryLength = end - start

                // Compare the labels, joined by dots, with the entry byte by byte.
                var labelIndex = firstLabelIndex
                var compareDot = false
                var labelByte = 0
                var entryByte = 0
                var compareResult: Int
                while (true) {
                    val ruleByte: Int
                    // After a label is used up, one '.' byte is compared before the next label;
                    // labelByte is set to -1 so the increment brings it to 0.
                    if (compareDot) {
                        ruleByte = '.'.code
                        compareDot = false
                    } else {
                        // Bytes compare as unsigned values 0..255, so entries must be sorted by
                        // unsigned byte order.
                        ruleByte = rules[labelIndex].byteAt(labelByte).toInt() and 0xff
                    }
                    val domainByte = domain.byteAt(start + entryByte).toInt() and 0xff
                    compareResult = ruleByte - domainByte
                    if (compareResult != 0) {
                        break
                    }
                    entryByte++
                    labelByte++
                    if (entryByte == entryLength) {
                        break
                    }
                    // The loop ends on the first differing byte, at the end of the entry, or at
                    // the end of the last label.
                    if (rules[labelIndex].size() != labelByte) {
                        continue
                    }
                    if (labelIndex == rules.size - 1) {
                        break
                    }
                    labelIndex++
                    labelByte = -1
                    compareDot = true
                }

                // A zero result means one side ran out with an equal prefix, so the remaining
                // lengths decide the order.
                if (compareResult >= 0) {
                    // The labels sort after this entry: search the upper half.
                    if (compareResult > 0) {
                        lo = end + 1
                        continue
                    }
                    // labelsRemaining adds the rest of the current label and the full size of each
                    // later label, without the joining dots.
                    val entryRemaining = entryLength - entryByte
                    var labelsRemaining = rules[labelIndex].size() - labelByte
                    labelIndex++
                    while (labelIndex < rules.size) {
                        labelsRemaining += rules[labelIndex].size()
                        labelIndex++
                    }
                    // Equal counts are an exact match, e.g. entry "com" with labels ["com"] leaves
                    // 0 and 0 and returns "com"; more label bytes sort after the entry, fewer fall
                    // through to the lower half.
                    if (labelsRemaining >= entryRemaining) {
                        if (labelsRemaining <= entryRemaining) {
                            return domain
                                .slice(start, entryLength + start)
                                .decode(TextCharsets.DEFAULT)
                        }
                        lo = end + 1
                        continue
                    }
                }
                // Search the lower half.
                hi = mid
            }

            return null
        }

        /** Returns true unless [path] references a `.class` file.  */
        @JvmStatic
        fun isNotClassFile(path: FilePath): Boolean {
            return !TextMatch.endsWith(path.name, ".class", true)
        }

        /** Maps a TLS version name to its constant; reports a failure for unknown names. */
        @JvmStatic
        fun tlsVersionOf(javaName: String): TlsProtocolVersion? {
            // Switches on String.hashCode first, then confirms with equals, since different
            // strings can share a hash.
            val hashCode = javaName.hashCode()
            if (hashCode != 79201641) {
                if (hashCode != 79923350) {
                    when (hashCode) {
                        -503070503 -> if (javaName == "TLSv1.1") return TlsProtocolVersion.TLS_1_1
                        -503070502 -> if (javaName == "TLSv1.2") return TlsProtocolVersion.TLS_1_2
                        -503070501 -> if (javaName == "TLSv1.3") return TlsProtocolVersion.TLS_1_3
                    }
                } else if (javaName == "TLSv1") {
                    return TlsProtocolVersion.TLS_1_0
                }
            } else if (javaName == "SSLv3") {
                return TlsProtocolVersion.SSL_3_0
            }
            // Reached when no name matched; null is returned only if unexpectedValue returns
            // normally.
            Failures.unexpectedValue("Unexpected TLS version: $s")
            return null
        }

        /** Maps a protocol name to its constant; reports a failure for unknown names. */
        @JvmStatic
        fun protocolOf(protocol: String): Protocol? {
            if (protocol == "http/1.0") {
                return Protocol.HTTP_1_0
            } else if (protocol == "http/1.1") {
                return Protocol.HTTP_1_1
            } else if (protocol == "h2_prior_knowledge") {
                return Protocol.H2_PRIOR_KNOWLEDGE
            } else if (protocol == "h2") {
                return Protocol.HTTP_2
            } else if (protocol == "spdy/3.1") {
                return Protocol.SPDY_3
            } else if (protocol == "quic") {
                return Protocol.QUIC
            } else if (TextMatch.startsWith(protocol, "h3", false)) {
                return Protocol.HTTP_3
            }
            // null is returned only if fail returns normally.
            ParseErrors.fail("Unexpected protocol: $protocol")
            return null
        }
    }
}
