/*
 * Implements a mutable set on top of a MapBuilder, using only its keys. add goes through
 * map.insert, and lookups and removals go through map.containsKey, map.indexOf and map.removeAt.
 * Every bulk change calls map.ensureMutable first and then runs the superclass logic.
 */
package unnamed

import java.io.Serializable

class SetBuilder(
    @JvmField val map: MapBuilder
) : AbstractMutableSet(0), MutableSet<Any?>, Serializable {

    /**
     * The no-argument form starts from a fresh MapBuilder that belongs to this set alone.
     */
    constructor() : this(MapBuilder())

    override fun add(element: Any?): Boolean {
        val index = map.insert(element)
        // Only a non-negative index from insert counts as an addition.
        return index >= 0
    }

    /**
     * The mutability check runs before the inherited bulk add, so it applies even to an empty
     * collection.
     */
    override fun addAll(elements: Collection<Any?>): Boolean = map.ensureMutable().let { super.addAll(elements) }

    override fun clear() {
        map.clear()
    }

    override fun contains(element: Any?): Boolean = map.containsKey(element)

    override val size: Int
        get() = map.count

    override fun isEmpty(): Boolean = map.isEmpty()

    override fun iterator(): MutableIterator<Any?> {
        // Builds an ArrayIterator with kind 1, where the entry view of the map passes 0.
        return ArrayIterator(map, 1)
    }

    override fun remove(element: Any?): Boolean {
        // Checked before lookup, so it applies even when the element is absent.
        map.ensureMutable()
        val index = map.indexOf(element)
        return if (index < 0) {
            false
        } else {
            map.removeAt(index)
            true
        }
    }

    /**
     * As with addAll, the check runs first, so an empty argument on a read-only map still throws.
     */
    override fun removeAll(elements: Collection<Any?>): Boolean = map.ensureMutable().let { super.removeAll(elements) }

    override fun retainAll(elements: Collection<Any?>): Boolean = map.ensureMutable().let { super.retainAll(elements) }

    companion object {
        /**
         * Shares MapBuilder.EMPTY, so every empty instance uses one storage.
         */
        @JvmField
        val EMPTY = SetBuilder(MapBuilder.EMPTY)
    }
}
