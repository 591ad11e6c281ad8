/*
 * Holds preference values in an insertion-ordered map and shields them from outside changes.
 * ByteArrays are copied on the way in and out, Sets are stored as unmodifiable copies, and toMap
 * returns an unmodifiable snapshot. Every write goes through putPreference, which calls
 * checkMutable first, and once the MutationGuard's locked flag is set, writes throw
 * IllegalStateException. equals and hashCode compare ByteArrays by content, so two instances
 * holding equal bytes match.
 */
package unnamed

import java.util.Collections

class MutablePreferences internal constructor(
    private val map: LinkedHashMap<StringValue, Any>,
    guardEnabled: Boolean,
) : Preferences() {

    private val mutationGuard = MutationGuard(guardEnabled)

    /**
     * The public constructor starts with an empty map and the guard enabled.
     */
    constructor() : this(LinkedHashMap(), true)

    override fun toMap(): Map<StringValue, Any?> {
        // ByteArray values are copied so the stored arrays can't be changed through the result.
        return Collections.unmodifiableMap(
            map.entries.associate { entry ->
                val value = entry.value
                if (value is ByteArray) Pair(entry.key, value.copyOf()) else Pair(entry.key, entry.value)
            }
        )
    }

    override operator fun get(key: StringValue): Any? {
        val value = map[key]
        return if (value is ByteArray) value.copyOf() else value
    }

    fun checkMutable() {
        if (mutationGuard.locked.get()) {
            error("Do mutate preferences once returned to DataStore.")
        }
    }

    operator fun set(key: StringValue, value: Any?) {
        putPreference(key, value)
    }

    fun putPreference(key: StringValue, value: Any?) {
        checkMutable()
        // A null value removes the key, so no key ever maps to null.
        if (value == null) {
            checkMutable()
            map.remove(key)
        } else if (value is Set<*>) {
            // toSet copies first, so later changes to the caller's set are not seen.
            val copy: Set<Any?> = Collections.unmodifiableSet(value.toSet())
            map.set(key, copy)
        } else if (value is ByteArray) {
            map.set(key, value.copyOf())
        } else {
            map.set(key, value)
        }
    }

    override fun equals(other: Any?): Boolean =
        other is MutablePreferences &&
                (other.map === map ||
                        other.map.size == map.size &&
                        other.map.entries.all {
                            val value = map[it.key]
                            // A missing key here makes the maps unequal. With equal sizes, every
                            // key found with a matching value means equality.
                            if (value == null) false
                            else {
                                val otherValue = it.value
                                if (otherValue is ByteArray) value is ByteArray && otherValue.contentEquals(value)
                                else otherValue == value
                            }
                        })

    /**
     * Only values contribute to the hash; ByteArrays use contentHashCode to agree with equals.
     */
    override fun hashCode(): Int = map.entries.sumOf { entry ->
        val value = entry.value
        if (value is ByteArray) value.contentHashCode() else value.hashCode()
    }

    override fun toString(): String =
        map.entries.joinToString(",\n", "{\n", "\n}", transform = PreferenceEntryFormatter)
}
