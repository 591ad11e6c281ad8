/*
 * A fail-fast, two-way iterator over either a whole ListBuilder or a BuilderSubList view, chosen
 * once by the constructor and recorded in kind. Every step that reads or changes the list first
 * compares a mod count against expectedModCount and throws ConcurrentModificationException on a
 * mismatch. next and previous record lastRet, which remove and set require; add and remove clear
 * it. After its own add or remove, the iterator re-reads the mod count, so its own change does not
 * trip the next check.
 */
package unnamed

import java.util.ConcurrentModificationException

/**
 * Fail-fast list iterator over a [ListBuilder] (kind 1) or a [BuilderSubList] (kind 0).
 */
class ArrayListIterator : MutableListIterator<Any?> {
    /**
     * 0 means list is a BuilderSubList and 1 means a ListBuilder; every method branches on it and
     * casts list to match.
     */
    @JvmField
    val kind: Int
    @JvmField
    val list: RemovableList
    /**
     * Index of the element the next call to next() returns; previous() returns the one at cursor -
     * 1, so with cursor 2, nextIndex is 2 and previousIndex is 1.
     */
    @JvmField
    var cursor: Int
    /**
     * Index of the element last returned by next or previous, or -1 when there is none or after
     * add or remove.
     */
    @JvmField
    var lastRet: Int
    /**
     * Mod count captured at construction and refreshed after this iterator's own add and remove.
     */
    @JvmField
    var expectedModCount: Int

    /**
     * The index becomes the starting cursor and is not range-checked here.
     */
    constructor(listBuilder: ListBuilder, index: Int) {
        kind = 1
        this.list = listBuilder
        this.cursor = index
        this.lastRet = -1
        this.expectedModCount = ListBuilder.modCountOf(listBuilder)
    }

    fun checkListModCount() {
        if (ListBuilder.modCountOf(this.list as ListBuilder) != this.expectedModCount) {
            throw ConcurrentModificationException()
        }
    }

    // A sub list is checked against the mod count of the list it belongs to
    fun checkSubListModCount() {
        if (ListBuilder.modCountOf((this.list as BuilderSubList).root) != this.expectedModCount) {
            throw ConcurrentModificationException()
        }
    }

    override fun add(element: Any?) {
        when (kind) {
            0 -> {
                checkSubListModCount()
                val builderSubList = this.list as BuilderSubList
                val index = this.cursor
                // The cursor moves past the inserted element, so a following next() returns the
                // element that was at the old cursor; with cursor 2, the element goes in at 2 and
                // the cursor becomes 3.
                this.cursor = index + 1
                builderSubList.add(index, element)
                // Clearing lastRet makes remove or set right after add fail until next or previous
                // is called again.
                this.lastRet = -1
                this.expectedModCount = BuilderSubList.modCountOf(builderSubList)
                return
            }
            else -> {
                checkListModCount()
                val listBuilder = this.list as ListBuilder
                val index = this.cursor
                this.cursor = index + 1
                listBuilder.add(index, element)
                this.lastRet = -1
                this.expectedModCount = ListBuilder.modCountOf(listBuilder)
                return
            }
        }
    }

    override fun hasPrevious(): Boolean {
        // Like hasNext, this does no mod-count check.
        return this.cursor > 0
    }

    override fun hasNext(): Boolean {
        return when (kind) {
            0 -> this.cursor < (this.list as BuilderSubList).length
            else -> this.cursor < (this.list as ListBuilder).length
        }
    }

    override fun next(): Any? {
        when (kind) {
            0 -> {
                checkSubListModCount()
                if (this.cursor < (this.list as BuilderSubList).length) {
                    val index = this.cursor
                    this.cursor = index + 1
                    this.lastRet = index
                    val builderSubList = this.list as BuilderSubList
                    // A sub list shares its parent's array from offset, so sub-list index 0 is
                    // array[offset].
                    return builderSubList.array[builderSubList.offset + index]
                }
                // Reached when the cursor is at or past the length.
                ErrorReporter.noSuchElement()
            }
            else -> {
                checkListModCount()
                if (this.cursor < (this.list as ListBuilder).length) {
                    val index = this.cursor
                    this.cursor = index + 1
                    this.lastRet = index
                    return (this.list as ListBuilder).array[index]
                }
                ErrorReporter.noSuchElement()
            }
        }
        // Reached only if the noSuchElement call returns.
        return null
    }

    override fun nextIndex(): Int {
        return this.cursor
    }

    override fun previous(): Any? {
        when (kind) {
            0 -> {
                checkSubListModCount()
                val current = this.cursor
                if (current > 0) {
                    val index = current - 1
                    this.cursor = index
                    // Cursor and lastRet end up equal, so calling next() right after previous()
                    // returns the same element again.
                    this.lastRet = index
                    val builderSubList = this.list as BuilderSubList
                    return builderSubList.array[builderSubList.offset + index]
                }
                ErrorReporter.noSuchElement()
            }
            else -> {
                checkListModCount()
                val current = this.cursor
                if (current > 0) {
                    val index = current - 1
                    this.cursor = index
                    this.lastRet = index
                    return (this.list as ListBuilder).array[index]
                }
                ErrorReporter.noSuchElement()
            }
        }
        return null
    }

    override fun previousIndex(): Int {
        return this.cursor - 1
    }

    override fun remove() {
        when (kind) {
            0 -> {
                val builderSubList = this.list as BuilderSubList
                checkSubListModCount()
                if (this.lastRet != -1) {
                    builderSubList.removeElementAt(this.lastRet)
                    // After next() the cursor was lastRet + 1, and the removal shifts later
                    // elements down by one: next returns index 3 with cursor 4, then remove sets
                    // cursor to 3. After previous() the cursor already equals lastRet.
                    this.cursor = this.lastRet
                    this.lastRet = -1
                    this.expectedModCount = BuilderSubList.modCountOf(builderSubList)
                    return
                }
                // Reached when neither next nor previous has run since construction or since the
                // last add or remove.
                CoroutineErrors.illegalState("Call next() or previous() before removing element from the iterator.")
            }
            else -> {
                val listBuilder = this.list as ListBuilder
                checkListModCount()
                if (this.lastRet != -1) {
                    listBuilder.removeElementAt(this.lastRet)
                    this.cursor = this.lastRet
                    this.lastRet = -1
                    this.expectedModCount = ListBuilder.modCountOf(listBuilder)
                    return
                }
                CoroutineErrors.illegalState("Call next() or previous() before removing element from the iterator.")
            }
        }
    }

    override fun set(element: Any?) {
        when (kind) {
            0 -> {
                checkSubListModCount()
                // Replaces the element at lastRet and leaves cursor and lastRet unchanged, so set
                // may be repeated.
                if (this.lastRet != -1) {
                    (this.list as BuilderSubList).set(this.lastRet, element)
                    return
                }
                CoroutineErrors.illegalState("Call next() or previous() before replacing element from the iterator.")
            }
            else -> {
                checkListModCount()
                if (this.lastRet != -1) {
                    (this.list as ListBuilder).set(this.lastRet, element)
                    return
                }
                CoroutineErrors.illegalState("Call next() or previous() before replacing element from the iterator.")
            }
        }
    }

    /**
     * The index is relative to the sub list, not to its backing array.
     */
    constructor(builderSubList: BuilderSubList, index: Int) {
        kind = 0
        this.list = builderSubList
        this.cursor = index
        this.lastRet = -1
        this.expectedModCount = BuilderSubList.modCountOf(builderSubList)
    }
}
