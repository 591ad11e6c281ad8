package unnamed

object PathUtil {
    private const val SLASH_BYTE: Byte = 0x2f // '/'
    private const val BACKSLASH_BYTE: Byte = 0x5c // '\'

    val SLASH = "/".utf8ByteString
    val BACKSLASH = "\\".utf8ByteString
    val ANY_SLASH = "/\\".utf8ByteString
    val DOT = ".".utf8ByteString
    val DOT_DOT = "..".utf8ByteString

    /**
     * Returns the length of the root, or -1 if this is not absolute.
     */
    fun Path.rootLength(): Int {
        // An empty path has no root.
        if (bytes.size == 0) return -1

        // Absolute POSIX path: `/home`
        if (this.bytes[0] == SLASH_BYTE) return 1

        // Absolute Windows path, either UNC: `\\server\home` or rooted: `\home`
        if (this.bytes[0] == BACKSLASH_BYTE) {
            // A bare `\\` of two bytes gets root length 1. For `\\server\home` the root is
            // `\\server`, length 8, ending at the next backslash.
            if (bytes.size > 2 && bytes[1] == BACKSLASH_BYTE) {
                // UNC path: the root ends at the next separator.
                val nextSlash = bytes.indexOf(BACKSLASH.internalArray(), 2)
                // Not a fully well-formed path: `\\`
                return if (nextSlash == -1) {
                    bytes.size
                } else {
                    nextSlash
                }
            }
            return 1
        }

        // Absolute Windows path with drive letter and volume separator: `C:\home`
        if (bytes.size > 2
            && this.bytes[1] == ':'.code.toByte()
            && this.bytes[2] == BACKSLASH_BYTE
            && (this.bytes[0].toInt().toChar() in 'a'..'z' || bytes[0].toInt().toChar() in 'A'..'Z')
        ) {
            // `C:\home` has root `C:\`, length 3. `C:/home` and `C:home` count as not absolute.
            return 3
        }

        // Not absolute.
        return -1
    }

    fun resolve(
        base: Path,
        child: Path,
        isNormalized: Boolean,
    ): Path {
        // An absolute child replaces base entirely, as does a child with a volume letter.
        if (child.rootLength() != -1) {
            return child
        }

        if (child.volumeLetter() != null) {
            return child
        }

        val baseSeparator = base.findSeparator()
        val childSeparator = child.findSeparator()
        // The first separator found in base wins, then child's, then the platform directory
        // separator.
        val dominantSeparator = baseSeparator ?: childSeparator ?: Path.DIRECTORY_SEPARATOR.stringToSeparator()

        val buffer = Buffer()
        buffer.write(base.bytes)
        // No separator follows an empty base. For example, `a` resolved with `b/c` gives `a/b/c`.
        if (buffer.size > 0L) {
            buffer.write(dominantSeparator)
        }
        buffer.write(child.bytes)
        return buffer.normalizeBuffer(isNormalized)
    }

    fun Path.findSeparator(): ByteString? {
        // Slash is checked first, so a path containing both kinds reports SLASH.
        if (bytes.indexOf(SLASH) != -1) return SLASH
        if (bytes.indexOf(BACKSLASH) != -1) return BACKSLASH
        return null
    }

    fun Buffer.normalizeBuffer(isNormalized: Boolean): Path {
        val result = Buffer()

        // Get the root (if there is one) and which of its forms it takes.
        var dominantSeparator: ByteString? = null
        var slashCount = 0
        // This consumes every leading separator, and the first one sets the output separator.
        while (startsWith(SLASH) || startsWith(BACKSLASH)) {
            val b = readByte()
            if (dominantSeparator == null) dominantSeparator = b.byteToSeparator()
            slashCount++
        }
        // Two or more leading backslashes form a UNC root.
        val hasAbsolutePath = slashCount >= 2 && dominantSeparator == BACKSLASH
        when {
            hasAbsolutePath -> {
                // File separators in UNC paths are always BACKSLASH.
                result.write(dominantSeparator!!)
                result.write(dominantSeparator)
            }

            slashCount > 0 -> {
                // Other leading runs such as `//a` or `\a` collapse to one separator.
                result.write(dominantSeparator!!)
            }

            else -> {
                // A relative path takes its separator from the first separator in the remaining
                // bytes, else the platform default.
                val nextSlash = indexOfElement(ANY_SLASH)
                if (dominantSeparator == null) {
                    dominantSeparator =
                        if (nextSlash == -1L) Path.DIRECTORY_SEPARATOR.stringToSeparator()
                        else getByte(nextSlash).byteToSeparator()
                }
                // A drive prefix is only recognized with backslashes. `C:\x` copies three bytes
                // and `C:x` copies two.
                if (dominantSeparator == BACKSLASH && size >= 2 && getByte(1L) == ':'.code.toByte()) {
                    val c = getByte(0L).toInt().toChar()
                    if (c in 'a'..'z' || c in 'A'..'Z') {
                        if (nextSlash == 2L) {
                            result.writeFrom(this, 3L) // C:\
                        } else {
                            result.writeFrom(this, 2L) // C:
                        }
                    }
                }
            }
        }
        // Anything written so far counts as a root, including a drive prefix.
        val startedWithRoot = result.size > 0
        val segmentsToJoin = mutableListOf<ByteString>()
        while (!exhausted()) {
            val nextSlash = indexOfElement(ANY_SLASH)
            // The last segment takes the remaining bytes. Otherwise the separator after the
            // segment is consumed.
            val segment = when (nextSlash) {
                -1L -> readByteString(size)
                else -> readByteString(nextSlash).also {
                    readByte() // Consume the slash.
                }
            }
            when (segment) {
                DOT_DOT -> when {
                    startedWithRoot && segmentsToJoin.isEmpty() -> {
                        // A .. directly after the root is dropped.
                    }

                    // When normalizing, .. removes the previous segment, so `a/b/../c` becomes
                    // `a/c`. A leading .. in a relative path such as `../x` is kept.
                    isNormalized && (startedWithRoot || (segmentsToJoin.isNotEmpty() && segmentsToJoin.last() != DOT_DOT)) -> {
                        if (hasAbsolutePath && segmentsToJoin.size == 1) {
                            // Keep the UNC server name.
                        } else if (segmentsToJoin.isEmpty()) {
                            // Nothing to remove.
                        } else {
                            segmentsToJoin.removeAt(segmentsToJoin.size - 1)
                        }
                    }

                    else -> {
                        segmentsToJoin.add(segment)
                    }
                }

                // Slash collapsing: ignore.
                DOT,
                ByteString.EMPTY,
                -> Unit

                else -> segmentsToJoin.add(segment)
            }
        }

        // Join the segments, adding the prefix on each new segment.
        for (i in 0 until segmentsToJoin.size) {
            // Segments are joined with one separator, so `a\b/c` comes out as `a\b\c`.
            if (i > 0) result.write(dominantSeparator!!)
            result.write(segmentsToJoin[i])
        }

        // If there were no segments, and no leading separator, add a ".".
        if (result.size == 0L) {
            // Input such as `./.` or an empty buffer normalizes to `.`.
            result.write(DOT)
        }

        return Path(result.readByteString(result.size))
    }

    /**
     * Any byte other than / or \ throws.
     */
    fun Byte.byteToSeparator(): ByteString {
        return when (this) {
            SLASH_BYTE -> SLASH
            BACKSLASH_BYTE -> BACKSLASH
            else -> throw IllegalArgumentException("not a directory separator: $this")
        }
    }

    fun String.stringToSeparator(): ByteString {
        return when (this) {
            "/" -> SLASH
            "\\" -> BACKSLASH
            else -> throw IllegalArgumentException("not a directory separator: $this")
        }
    }
}
