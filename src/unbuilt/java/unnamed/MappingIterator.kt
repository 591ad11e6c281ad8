package unnamed

/**
 * Iterator over the owner's sequence that maps each element through the owner's transformer.
 */
class MappingIterator(private val owner: FileSource) : Iterator<Any?> {
    /**
     * The sequence iterator is taken once at construction, and the transformer is read again on
     * every next().
     */
    private val iterator: Iterator<Any?> =
        (owner.sequence as ValueSequence).iterator()

    override fun hasNext(): Boolean {
        return iterator.hasNext()
    }

    override fun next(): Any? {
        return (owner.transformer as OnCloseAction).invoke(iterator.next())
    }
}
