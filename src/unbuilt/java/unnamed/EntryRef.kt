/*
 * Presents one slot of a MapBuilder as a mutable map entry, reading the key and value through the
 * builder's arrays by index. It records the builder's modification count when it is created, and
 * every read or write compares against that count first. An entry obtained before a structural
 * change therefore cannot quietly address the wrong slot.
 */
package unnamed

import java.util.ConcurrentModificationException

internal class EntryRef(
    private val map: MapBuilder<Any?, Any?>,
    private val index: Int
) : MutableMap.MutableEntry<Any?, Any?> {
    /**
     * Snapshot of modCount. Any later change that bumps it makes every accessor throw.
     */
    private val expectedModCount: Int = map.modCount

    private fun checkForComodification() {
        if (map.modCount != expectedModCount) {
            throw ConcurrentModificationException(
                "The backing map has been modified after this entry was obtained."
            )
        }
    }

    override val key: Any?
        get() {
            checkForComodification()
            return map.keys[index]
        }

    override val value: Any?
        get() {
            checkForComodification()
            // values is created lazily (see setValue); until then every value is null.
            return map.values?.get(index)
        }

    override fun setValue(newValue: Any?): Any? {
        checkForComodification()
        // ensureWritable runs before the lazy values array is created or written.
        map.ensureWritable()
        // values is created lazily and sized to keys, so index stays in range.
        val values = map.values ?: run {
            val length = map.keys.size
            require(length >= 0) { "capacity must be non-negative." }
            arrayOfNulls<Any>(length).also { map.values = it }
        }
        val prev = values[index]
        values[index] = newValue
        return prev
    }

    /**
     * Any Map.Entry with an equal key and value counts as equal, and hashCode below agrees with
     * this.
     */
    override fun equals(other: Any?): Boolean = other is Map.Entry<*, *> &&
            other.key == key &&
            other.value == value

    /**
     * Null keys and values hash as 0 before the two hashes are XORed.
     */
    override fun hashCode(): Int {
        val keyHash = key?.hashCode() ?: 0
        val valueHash = value?.hashCode() ?: 0
        return keyHash xor valueHash
    }

    override fun toString(): String = "$key=$value"
}
