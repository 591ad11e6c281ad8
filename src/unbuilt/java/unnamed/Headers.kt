/*
 * Header names and values live in one flat array that alternates name and value. Lookups by name
 * ignore case and prefer the last match, while lookups by position throw when out of range.
 * toString masks sensitive values, and newBuilder copies the entries out for editing.
 */
package unnamed

class Headers(
    val namesAndValues: Array<String>,
) : Iterable<Pair<String, String>> {
    operator fun get(name: String): String? {
        val namesAndValues = namesAndValues
        // Scanning backward makes the last duplicate win: for [A, 1, a, 2], get("A") returns "2".
        for (i in namesAndValues.size - 2 downTo 0 step 2) {
            if (name.equals(namesAndValues[i], ignoreCase = true)) {
                return namesAndValues[i + 1]
            }
        }
        return null
    }

    /**
     * Pair i sits at array index 2i, and its value sits at 2i+1.
     */
    fun name(index: Int): String = getOrNull(index * 2, namesAndValues) ?: throw IndexOutOfBoundsException("name[$index]")

    fun value(index: Int): String = getOrNull(index * 2 + 1, namesAndValues) ?: throw IndexOutOfBoundsException("value[$index]")

    /**
     * Integer division means a trailing name with no value is never counted.
     */
    fun size(): Int = namesAndValues.size / 2

    override operator fun iterator(): Iterator<Pair<String, String>> {
        return Array(size()) { index -> Pair(name(index), value(index)) }.iterator()
    }

    /**
     * The comparison depends on order and on case, so the same headers in a different order are
     * not equal.
     */
    override fun equals(other: Any?): Boolean =
            other is Headers && this.namesAndValues.contentEquals(other.namesAndValues)

    override fun hashCode(): Int = namesAndValues.contentHashCode()

    override fun toString(): String {
        return buildString {
            for (i in 0 until size()) {
                val name = name(i)
                val value = if (SensitiveNames.isSensitive(name)) "██" else value(i)
                append(name).append(": ").append(value).append("\n")
            }
        }
    }

    fun newBuilder(): HeadersBuilder {
        val builder = HeadersBuilder()
        CollectionAdditions.addAll(builder.namesAndValues, namesAndValues)
        return builder
    }

    companion object {
        @JvmField
        val EMPTY: Headers = Headers(arrayOf())
    }
}
