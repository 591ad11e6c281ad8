package unnamed

/**
 * Iterates over the values produced by the source's generator functions until one returns null.
 * State: -2 = not started, -1 = next value pending, 0 = finished, 1 = value ready.
 */
internal class MappedIterator(private val source: FileSource) : Iterator<Any?> {
    private var nextValue: Any? = null
    private var state = -2

    private fun advance() {
        // The first call uses the initial generator; every later call uses the chain's receiver.
        nextValue = if (state == -2) {
            (source.initial as () -> Any?).invoke()
        } else {
            ((source.chain as CaseLambda).receiver as () -> Any?).invoke()
        }

        // A null value ends iteration, so null is never returned as an element.
        state = if (nextValue == null) 0 else 1
    }

    override fun hasNext(): Boolean {
        if (state < 0) {
            advance()
        }

        return state == 1
    }

    override fun next(): Any? {
        if (state < 0) {
            advance()
        }

        if (state == 0) {
            // Past the end: the missing element is reported, and null is returned if that call
            // returns.
            ErrorReporter.noSuchElement()
            return null
        }

        val result = nextValue
        // Marks the value consumed. Repeated hasNext calls without next do not advance.
        state = -1

        return result
    }
}
