/*
 * Splits the input text into the ranges between matches found by input.search. A range is computed
 * only when hasNext or next finds state at -1. Each match ends a range that starts at nextStart,
 * and a final range then runs to the end of the text. For example, in "a,b" with a one-character
 * match at index 1, the first range covers 0 up to 1, and the last runs from 2 to the end.
 */
package unnamed

class MatchIterator(private val input: FileSource) : Iterator<MatchRange> {
    private var current: MatchRange? = null
    private var state = -1 // -1: Not Ready, 0: Done, 1: Ready
    private var nextStart = MathUtils.clamp(0, 0, input.text.length)
    private var nextSearch = nextStart

    private fun computeNext() {
        val charSeq = input.text

        if (nextSearch >= 0) {
            if (nextSearch > charSeq.length) {
                current = MatchRange(nextStart, StringUtils.lengthOf(charSeq), 1)
                nextSearch = -1
            } else {
                val matchResult = input.search(charSeq, nextSearch)
                if (matchResult == null) {
                    current = MatchRange(nextStart, StringUtils.lengthOf(charSeq), 1)
                    nextSearch = -1
                } else {
                    val index = matchResult.component1()
                    val len = matchResult.component2()
                    current = MathUtils.rangeOf(nextStart, index)
                    nextStart = index + len
                    // After an empty match the search moves one character forward, so the same
                    // empty match is not found again at the same place, which would loop forever.
                    nextSearch = nextStart + (if (len == 0) 1 else 0)
                }
            }
            state = 1
        } else {
            state = 0
            current = null
        }
    }

    override fun hasNext(): Boolean {
        if (state == -1) computeNext()
        return state == 1
    }

    override fun next(): MatchRange {
        if (state == -1) computeNext()
        if (state == 0) ErrorReporter.noSuchElement()
        val result = current
        current = null
        state = -1
        return result as MatchRange
    }
}
