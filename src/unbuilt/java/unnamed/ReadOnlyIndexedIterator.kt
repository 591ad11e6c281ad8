package unnamed

/**
 * Mode 0 skips the first [index] elements of a sequence; mode 1 wraps each element
 * together with its position.
 */
class ReadOnlyIndexedIterator : Iterator<Any?> {
    @JvmField
    val mode: Int

    @JvmField
    val iterator: Iterator<Any?>

    @JvmField
    var index: Int = 0

    constructor(sequence: DropSequence) {
        mode = 0
        iterator = sequence.source.iterator()
        // In mode 0, index is the number of elements still to skip. In mode 1 it is the next
        // position.
        index = sequence.skipCount
    }

    override operator fun hasNext(): Boolean = when (mode) {
        0 -> {
            // Skipping happens lazily in whichever of hasNext or next runs first. Afterwards index
            // is 0 and the loop does nothing.
            while (index > 0 && iterator.hasNext()) {
                iterator.next()
                index = index - 1
            }

            iterator.hasNext()
        }
        else -> iterator.hasNext()
    }

    override fun next(): Any? = when (mode) {
        0 -> {
            while (index > 0 && iterator.hasNext()) {
                iterator.next()
                index = index - 1
            }

            iterator.next()
        }
        else -> {
            val current = index
            index = current + 1
            // A negative value means the count wrapped past Int.MAX_VALUE, so it throws rather
            // than emit a negative position.
            if (current < 0) {
                CollectionChecks.throwIndexOverflow()
            }
            IndexedValue(current, iterator.next())
        }
    }

    constructor(iterator: Iterator<Any?>) {
        mode = 1
        this.iterator = iterator
    }
}
