/*
 * Exposes a MapBuilder's key-value pairs as a set of entries. Lookups find the key with
 * map.findKey and then compare the value stored in map.valuesArray at that index. Removals call
 * map.checkIsMutable and then map.removeEntryAt. Bulk remove and retain only add the mutability
 * check before handing off to the superclass.
 */
package unnamed

/**
 * Entry view backed by the map. Adding entries is unsupported, and every removal goes straight to
 * the map.
 */
class MapBuilderEntries(@JvmField val map: MapBuilder) : AbstractMapBuilderEntrySet() {
    override fun add(element: Map.Entry<Any?, Any?>): Boolean {
        throw UnsupportedOperationException()
    }

    override fun addAll(elements: Collection<Map.Entry<Any?, Any?>>): Boolean {
        throw UnsupportedOperationException()
    }

    override fun clear() {
        map.clear()
    }

    override fun containsAll(elements: Collection<Map.Entry<Any?, Any?>>): Boolean {
        // Delegated whole to the map, so containsEntry is not called for each element here.
        return map.containsAllEntries(elements)
    }

    override fun containsEntry(element: Map.Entry<Any?, Any?>): Boolean {
        val key = element.key
        val value = element.value
        // findKey gives a negative index for an absent key, which is the case the branch below
        // tests.
        val index = map.findKey(key)
        if (index < 0) {
            return false
        } else {
            // A match needs the key to be present and the stored value to equal the entry's value,
            // null included.
            return map.valuesArray!![index] == value
        }
    }

    override val size: Int
        get() = map.entryCount

    /**
     * Uses the same match rule as containsEntry. An entry whose key is present but whose value
     * differs is left in place, and the method returns false.
     */
    override fun removeEntry(element: Map.Entry<Any?, Any?>): Boolean {
        // The mutability check comes first, so a read-only map throws even when no entry would
        // match.
        map.checkIsMutable()
        val key = element.key
        val value = element.value
        val index = map.findKey(key)
        if (index >= 0 && map.valuesArray!![index] == value) {
            map.removeEntryAt(index)
            return true
        }
        return false
    }

    override fun isEmpty(): Boolean {
        return map.isEmpty()
    }

    override fun iterator(): MutableIterator<Map.Entry<Any?, Any?>> {
        return ArrayIterator(map, 0)
    }

    override fun removeAll(elements: Collection<Map.Entry<Any?, Any?>>): Boolean {
        // Checked up front so a read-only map throws even if nothing would be removed.
        map.checkIsMutable()
        return super.removeAll(elements)
    }

    override fun retainAll(elements: Collection<Map.Entry<Any?, Any?>>): Boolean {
        // This is the same up-front check as in removeAll, so retaining on a read-only map throws
        // even when every entry would be kept.
        map.checkIsMutable()
        return super.retainAll(elements)
    }
}
