/*
 * Pulls from the source lazily, reading ahead at most one match, so hasNext can be called
 * repeatedly without skipping items.
 */
package unnamed

/**
 * Iterates the items of [FilteringSequence.source] whose predicate result equals
 * [FilteringSequence.sendWhen].
 */
class FilteringIterator(val filter: FilteringSequence) : Iterator<Any?> {
    val iterator = filter.source.iterator()
    /**
     * -1 means no look-ahead yet, 1 means value holds a match, and 0 means the source is
     * exhausted.
     */
    var state = -1
    var value: Any? = null

    fun computeNext() {
        while (iterator.hasNext()) {
            val item = iterator.next()
            val isCorrectType = filter.predicate(item)
            if (isCorrectType == filter.sendWhen) {
                value = item
                state = 1
                return
            }
        }
        state = 0
    }

    override fun hasNext(): Boolean {
        if (state == -1)
            computeNext()
        return state == 1
    }

    override fun next(): Any? {
        if (state == -1)
            computeNext()
        if (state == 0) {
            ErrorReporter.noSuchElement()
            return null
        }
        val result = value
        // Resetting to -1 makes the next call read further, and clearing value drops the
        // reference.
        value = null
        state = -1
        return result
    }
}
