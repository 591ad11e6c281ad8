/*
 * Holds an authentication scheme name and its parameters, lower-casing parameter keys once when
 * the object is built. After that, equality, hashing and lookups ignore the case of keys as they
 * were passed in. The stored map keeps insertion order and is wrapped read-only, and equals,
 * hashCode and toString all read the scheme and that map.
 */
package unnamed

import java.util.Collections
import java.util.LinkedHashMap
import java.util.Locale

/**
 * An auth scheme with its parameters. Parameter names are stored in lower case.
 */
class Challenge(val scheme: String, params: Map<String?, String>) {
    /**
     * Keys here are already lower case, so a lookup must use the lower-case name.
     */
    val params: Map<String?, String>

    init {
        // LinkedHashMap keeps the caller's iteration order, which toString then shows.
        val allParams: MutableMap<String?, String> = LinkedHashMap()
        for ((key, value) in params) {
            // Locale.US keeps lowercasing independent of the device locale, and a null key stays
            // null. Keys that differ only in case collapse, and the later value wins.
            val lowercase: String? = key?.lowercase(Locale.US)
            allParams[lowercase] = value
        }
        // The map is read-only, and equals and hashCode compare it by content.
        this.params = Collections.unmodifiableMap(allParams)
    }

    override fun equals(other: Any?): Boolean {
        return other is Challenge && (other.scheme == scheme) && (other.params == params)
    }

    override fun hashCode(): Int {
        return ((899 + scheme.hashCode()) * 31 + params.hashCode())
    }

    override fun toString(): String {
        return "$scheme authParams=$params"
    }
}
