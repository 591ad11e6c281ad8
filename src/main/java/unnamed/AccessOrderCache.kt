/*
 * Bounded map that evicts its eldest entry once size exceeds maxEntries; eldest means least
 * recently used only when accessOrder is true.
 */
package unnamed

/** A LinkedHashMap in access order that drops its eldest entry past [maxEntries] (an LRU cache). */
class AccessOrderCache<K, V>(
    private val maxEntries: Int,
    loadFactor: Float,
    accessOrder: Boolean
) : LinkedHashMap<K, V>(maxEntries, loadFactor, accessOrder) {
    override fun removeEldestEntry(eldest: MutableMap.MutableEntry<K, V>?): Boolean = size > maxEntries
}
