/*
 * Presents a MapBuilder's values as a collection view with no storage of its own. Reads are
 * forwarded to backing. A removal first calls backing.checkMutable and then drops the whole entry
 * through backing.removeEntryAt, so every change here changes the map.
 */
package unnamed

public class MapBuilderValues<K, V>(public val backing: MapBuilder<K, V>) : AbstractMutableCollection<V>() {

    override val size: Int
        get() = backing.length

    /**
     * A value cannot be added without a key, so adding is unsupported.
     */
    override fun add(element: V): Boolean {
        throw UnsupportedOperationException()
    }

    override fun addAll(elements: Collection<V>): Boolean {
        throw UnsupportedOperationException()
    }

    override fun clear() {
        // Clearing the view clears the whole map, keys included.
        backing.clear()
    }

    override fun contains(element: V): Boolean = backing.containsValue(element)

    override fun isEmpty(): Boolean = backing.isEmpty()

    // Kind 2 walks the map's values.
    override fun iterator(): MutableIterator<V> = MapItemIterator(backing, 2)

    override fun remove(element: V): Boolean {
        // Checked before the search, so a read-only map throws even when the value is absent.
        backing.checkMutable()
        // indexOfValue gives a negative index for an absent value, which ends the call with false
        // before anything changes.
        val index = backing.indexOfValue(element)
        if (index < 0) {
            return false
        }
        // Removes one entry; other keys holding an equal value stay.
        backing.removeEntryAt(index)
        return true
    }

    override fun removeAll(elements: Collection<V>): Boolean {
        backing.checkMutable()
        return super.removeAll(elements)
    }

    /**
     * As in removeAll, a read-only map throws even when every value would be kept.
     */
    override fun retainAll(elements: Collection<V>): Boolean {
        backing.checkMutable()
        return super.retainAll(elements)
    }
}
