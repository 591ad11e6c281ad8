package unnamed

/**
 * Base class for [MutableMap] implementations built on [java.util.AbstractMap]. Subclasses
 * supply the entries, the keys and the size.
 */
abstract class AbstractMutableMap<K, V> protected constructor() :
    java.util.AbstractMap<K, V>(), MutableMap<K, V> {

    /**
     * Returns the values contained in this map; subclasses may override it.
     */
    override val values: MutableCollection<V>
        get() = super.values

    /**
     * Provides the entry set.
     */
    abstract override val entries: MutableSet<MutableMap.MutableEntry<K, V>>

    /**
     * Returns the size of the map.
     */
    abstract override val size: Int

    /**
     * Returns the keys.
     */
    abstract override val keys: MutableSet<K>
}
