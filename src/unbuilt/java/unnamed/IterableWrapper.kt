/*
 * Chooses an iterator by kind: 0 for an array, 1 for an ArrayHolder's payload array, 2 for a
 * MatchIterator over a FileSource, and any other kind for CompositeKeyType keys.
 */
package unnamed

class IterableWrapper(val kind: Int, val source: Any?) : Iterable<Any?> {

    override fun iterator(): Iterator<Any?> {
        return when (kind) {
            0 -> (source as Array<Any?>).iterator()
            1 -> IteratorAdapter(((source as ArrayHolder).payload as Array<Any?>).iterator())
            2 -> MatchIterator(source as FileSource)
            else -> KeyIterator(source as CompositeKeyType)
        }
    }
}
