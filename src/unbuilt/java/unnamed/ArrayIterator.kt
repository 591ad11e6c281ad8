/*
 * Walks a MapBuilder's slots by a cursor and returns one item per call to next, of the kind that
 * mode selects. Each branch first checks for concurrent modification, then hands out slot i,
 * records it and calls advance.
 */
package unnamed

// mode 0 iterates entries, 1 keys, anything else values.
class ArrayIterator(
    map: MapBuilder,
    val mode: Int,
) : Itr(map), MutableIterator<Any?> {
    override fun next(): Any? {
        when (mode) {
            0 -> {
                checkForComodification()
                val i = cursor
                // Past the last slot, throwNoSuchElement ends the call, because next has no other
                // return on that path.
                if (i < (map as MapBuilder).size) {
                    cursor = i + 1
                    // lastReturned keeps the index just handed out, and it is set before advance
                    // moves the cursor on.
                    lastReturned = i
                    // The entry is built from the map and slot index i.
                    val e = EntryRef(map as MapBuilder, i)
                    advance()
                    return e
                }
                throwNoSuchElement()
            }

            1 -> {
                checkForComodification()
                val i = cursor
                if (i < (map as MapBuilder).size) {
                    cursor = i + 1
                    lastReturned = i
                    val v = (map as MapBuilder).keys[i]
                    advance()
                    return v
                }
                throwNoSuchElement()
            }

            else -> {
                checkForComodification()
                val i = cursor
                if (i < (map as MapBuilder).size) {
                    cursor = i + 1
                    lastReturned = i
                    // lastReturned equals i here, and values!! throws if the map holds no values
                    // array.
                    val v = (map as MapBuilder).values!![lastReturned]
                    advance()
                    return v
                }
                throwNoSuchElement()
            }
        }
    }
}
