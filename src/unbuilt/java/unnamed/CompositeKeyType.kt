/*
 * Describes an enum-kind serial descriptor whose element descriptors are built lazily, once, by
 * KeyEntryFactory under SynchronizedLazyImpl. Equality accepts any SerialDescriptor of ENUM kind
 * with the same serial name and equal Progressions results. The hash folds the strings from
 * ReadOnlyIterator with factor 31, then combines them with the name hash.
 */
package unnamed

class CompositeKeyType(
    serialName: String,
    elementsCount: Int,
) : PluginGeneratedSerialDescriptor(serialName, null, elementsCount) {

    val type: SerialKind = SerialKind.ENUM

    private val lazyEntries: SynchronizedLazyImpl = SynchronizedLazyImpl(KeyEntryFactory(elementsCount, serialName, this))

    override fun kind(): SerialKind = type

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SerialDescriptor) return false
        if (other.kind() !== SerialKind.ENUM) return false
        if (name != other.serialName()) return false
        if (Progressions.invoke(this) != Progressions.invoke(other))
            return false
        return true
    }

    @Suppress("UNCHECKED_CAST")
    override fun element(index: Int): SerialDescriptor {
        // The first call builds the array, and an index outside it throws.
        return (lazyEntries.value as Array<SerialDescriptor>)[index]
    }

    override fun hashCode(): Int {
        val nameHash = name.hashCode()
        val elementNames = ReadOnlyIterator(this)
        var elementsHash = 1
        while (elementNames.hasNext()) {
            val elementName = elementNames.next() as String?
            elementsHash = elementsHash * 31 + (elementName?.hashCode() ?: 0)
        }
        return nameHash * 31 + elementsHash
    }

    override fun toString(): String {
        return IterableWrapper(3, this).joinToString(
            ", ",
            "$name(",
            ")",
        )
    }
}
