/*
 * A read-only List base class that builds iteration, searching, sublists, equality and hashing on
 * top of the subclass's size and element access. iterator(), listIterator() and subList() pass
 * this list itself to ReadOnlyIterator, ListIteratorImpl and SubList, and the search and equality
 * methods are written over those iterators. equals and hashCode are final, so every subclass keeps
 * the List contract.
 */
package unnamed

abstract class AbstractList<E> : AbstractCollection<E>(), List<E> {
    final override fun iterator(): Iterator<E> {
        return ReadOnlyIterator(0, this)
    }

    /**
     * Linear scan from the front; -1 when absent, including for an empty list.
     */
    override fun indexOf(element: E): Int {
        var index = 0
        // == calls equals and handles null on either side, so a null element is found as well.
        for (item in this) {
            if (item == element) {
                return index
            }
            index += 1
        }
        return -1
    }

    override fun lastIndexOf(element: E): Int {
        // After previous(), nextIndex() is the index of the element just returned.
        val iterator = listIterator(size)
        while (iterator.hasPrevious()) {
            if (iterator.previous() == element) {
                return iterator.nextIndex()
            }
        }
        return -1
    }

    final override fun listIterator(): ListIterator<E> {
        return ListIteratorImpl(this, 0)
    }

    /**
     * The index is passed on without a check here; lastIndexOf depends on listIterator(size) being
     * accepted, starting after the last element.
     */
    final override fun listIterator(index: Int): ListIterator<E> {
        return ListIteratorImpl(this, index)
    }

    override fun subList(fromIndex: Int, toIndex: Int): List<E> {
        return SubList(this, fromIndex, toIndex)
    }

    /**
     * Equal to any List with the same elements in the same order, whatever its class.
     */
    final override fun equals(other: Any?): Boolean {
        if (other === this) {
            return true
        }
        if (other !is List<*>) {
            return false
        }
        // The cast only makes other.size and other.iterator() usable; elements are still compared
        // with equals.
        other as Collection<E>
        // Sizes are compared first, so otherIterator.next() cannot run past its end.
        if (size != other.size) {
            return false
        }
        val otherIterator = other.iterator()
        val thisIterator = iterator()
        while (thisIterator.hasNext()) {
            if (thisIterator.next() != otherIterator.next()) {
                return false
            }
        }
        return true
    }

    final override fun hashCode(): Int {
        var hash = 1
        for (item in this) {
            // Same formula as the List hash contract, so lists equal under equals hash alike.
            // Empty gives 1; [1, 2] gives 994.
            hash = hash * 31 + (item?.hashCode() ?: 0)
        }
        return hash
    }
}
