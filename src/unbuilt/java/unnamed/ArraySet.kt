package unnamed

import java.util.ConcurrentModificationException

/**
 * A set that keeps the hashes of its elements in one array and the elements in a
 * parallel array.
 */
class ArraySet<E> : MutableSet<E> {
    /**
     * Holds the element hashes, parallel to values. Only the first size slots are meaningful.
     */
    var hashes = ContainerHelpersKt.EMPTY_INTS
    var values = ContainerHelpersKt.EMPTY_OBJECTS
    override var size = 0
        private set

    /**
     * Add the specified item to the set. Returns true if the item was added, false if it was already
     * in the set. Items after the insertion point are shifted over in the arrays.
     */
    override fun add(element: E): Boolean {
        val hash: Int
        var index: Int
        // A null element is stored and looked up with hash 0.
        if (element == null) {
            hash = 0
            index = ArraySetKt.indexOf(this, null, hash)
        } else {
            hash = element.hashCode()
            index = ArraySetKt.indexOf(this, element, hash)
        }
        // indexOf returns the slot when found. Otherwise it returns the inverse of the slot to
        // insert at, so -3 means slot 2.
        if (index >= 0) {
            return false
        }
        index = index.inv()
        val n = size
        if (n >= hashes.size) {
            // Capacity grows to 4, then 8, then by half: 8 becomes 12 and 12 becomes 18.
            val optimalSize: Int = if (n >= 8) {
                n + (n shr 1)
            } else if (n >= 4) {
                8
            } else {
                4
            }
            val oldHashes: IntArray = hashes
            val oldValues: Array<Any?> = values
            hashes = IntArray(optimalSize)
            values = arrayOfNulls<Any>(optimalSize)
            // If size changed while the new arrays were allocated, another thread modified the
            // set.
            if (n != size) {
                throw ConcurrentModificationException()
            }
            if (hashes.size != 0) {
                ArrayBase.copyInts(0, 0, oldHashes.size, oldHashes, hashes)
                ArrayBase.copyObjectsDefault(0, oldValues.size, 6, oldValues, values)
            }
        }
        // Shift the tail right by one to open the slot at index.
        if (index < n) {
            ArrayBase.copyInts(
                index + 1,
                index,
                n,
                hashes,
                hashes
            )
            ArrayBase.copyObjects(
                index + 1,
                index,
                n,
                values,
                values
            )
        }
        // Re-check size and bounds before writing; any mismatch means concurrent modification.
        if (n == size) {
            if (index < hashes.size) {
                hashes[index] = hash
                values[index] = element
                size = n + 1
                return true
            }
        }
        throw ConcurrentModificationException()
    }

    override fun addAll(elements: Collection<E>): Boolean {
        val newSize = size + elements.size
        val origSize = size
        var added = false
        // Reserves room for every incoming element at once. Duplicates simply leave spare
        // capacity, and add then never needs to grow.
        if (hashes.size < newSize) {
            val oldHashes: IntArray = hashes
            val oldValues: Array<Any?> = values
            hashes = IntArray(newSize)
            values = arrayOfNulls(newSize)
            if (origSize > 0) {
                ArrayBase.copyInts(0, 0, origSize, oldHashes, hashes)
                ArrayBase.copyObjectsDefault(0, size, 6, oldValues, values)
            }
        }
        if (size != origSize) {
            throw ConcurrentModificationException()
        }
        val it: Iterator<E> = elements.iterator()
        while (it.hasNext()) {
            val element = it.next()
            // Returns true if at least one element was new.
            added = added or add(element)
        }
        return added
    }

    /**
     * Removes all elements from the set.
     */
    override fun clear() {
        if (size != 0) {
            // Dropping back to the shared empty arrays releases the old storage.
            hashes = ContainerHelpersKt.EMPTY_INTS
            values = ContainerHelpersKt.EMPTY_OBJECTS
            size = 0
        }
        if (size != 0) {
            throw ConcurrentModificationException()
        }
    }

    /**
     * Returns true if the set contains the specified element.
     */
    override fun contains(element: E): Boolean {
        return (if (element == null) ArraySetKt.indexOf(this, null, 0) else ArraySetKt.indexOf(
            this,
            element,
            element.hashCode()
        )) >= 0
    }

    /**
     * Checks whether the set contains all elements of the given collection.
     *
     * @param elements the collection to check for.
     * @return `true` if the set contains all elements of the `collection`,
     * `false` otherwise.
     */
    override fun containsAll(elements: Collection<E>): Boolean {
        val it: Iterator<E> = elements.iterator()
        while (it.hasNext()) {
            if (!contains(it.next())) {
                return false
            }
        }
        return true
    }

    /**
     * Returns `true` when the arraySet and the given object are equal, `false` otherwise.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        // Any Set with the same size that contains every element is equal. An NPE or
        // ClassCastException from its contains counts as not equal.
        if (other is Set<*>) {
            val s = other as Set<E>
            if (size != s.size) {
                return false
            }
            try {
                for (i in 0 until size) {
                    val value = values[i] as E
                    if (!s.contains(value)) {
                        return false
                    }
                }
            } catch (ignored: NullPointerException) {
                return false
            } catch (ignored: ClassCastException) {
                return false
            }
            return true
        }
        return false
    }

    /**
     * Checks whether the set is empty
     *
     * @return `true` if the set is empty, `false` otherwise.
     */
    override fun isEmpty(): Boolean {
        return size <= 0
    }

    override fun iterator(): MutableIterator<E> {
        return ElementIterator(this)
    }

    /**
     * Remove the specified item from the set.  Returns true if it was removed, false if
     * it wasn't in the set.
     */
    override fun remove(element: E): Boolean {
        val index = if (element == null) ArraySetKt.indexOf(this, null, 0) else ArraySetKt.indexOf(
            this,
            element,
            element.hashCode()
        )
        if (index >= 0) {
            removeAt(index)
            return true
        }
        return false
    }

    /**
     * Removes the specified objects from the set.
     *
     * @param elements the objects to remove.
     * @return `true` if this set was modified, `false` otherwise.
     */
    override fun removeAll(elements: Collection<E>): Boolean {
        var result = false
        val it: Iterator<E> = elements.iterator()
        while (it.hasNext()) {
            result = result or remove(it.next())
        }
        return result
    }

    /**
     * Removes all objects from the set that are not contained in the given collection.
     *
     * @param elements the collection to check for objects to be removed.
     * @return `true` if this set was modified, `false` otherwise.
     */
    override fun retainAll(elements: Collection<E>): Boolean {
        var result = false
        // Walks backwards so removeAt shifting later elements left never skips an unvisited one.
        for (i in size - 1 downTo 0) {
            if (!elements.contains(values[i] as E)) {
                removeAt(i)
                result = true
            }
        }
        return result
    }

    /**
     * Remove the element at the given index. The elements after the removed one
     * are shifted over in the arrays.
     */
    fun removeAt(index: Int): E {
        val removed: Any? = values[index]
        // Removing the last element resets to the empty arrays.
        if (size <= 1) {
            // Now empty.
            clear()
        } else {
            val oldSize = size
            val nSize = oldSize - 1
            // Shrinks when capacity exceeds 8 and under a third is used. For example, capacity 30
            // with 9 elements becomes 13, never below 8.
            if ((hashes.size > 8) and (size < hashes.size / 3)) {
                // Shrink the arrays once they are less than a third full.
                val n = if (oldSize > 8) oldSize + (oldSize shr 1) else 8
                val oldHashes: IntArray = hashes
                val oldValues: Array<Any?> = values
                hashes = IntArray(n)
                values = arrayOfNulls(n)
                // Copies the elements before and after index, leaving out the removed one.
                if (index > 0) {
                    ArrayBase.copyInts(0, 0, index, oldHashes, hashes)
                    ArrayBase.copyObjectsDefault(0, index, 6, oldValues, values)
                }
                if (index < nSize) {
                    ArrayBase.copyInts(
                        index, index + 1, oldSize,
                        oldHashes, hashes
                    )
                    ArrayBase.copyObjects(
                        index, index + 1, oldSize,
                        oldValues, values
                    )
                }
            } else {
                if (index < nSize) {
                    ArrayBase.copyInts(
                        index, index + 1, oldSize,
                        hashes, hashes
                    )
                    ArrayBase.copyObjects(
                        index, index + 1,
                        oldSize, values, values
                    )
                }
                // Clears the vacated last slot so it holds no reference.
                values[nSize] = null
            }
            if (oldSize != size) {
                throw ConcurrentModificationException()
            }
            size = nSize
        }
        return removed as E
    }

    /**
     * Composes a string by iterating over the elements. If this set contains itself,
     * the string "(this Set)" appears in its place.
     */
    override fun toString(): String {
        if (isEmpty()) {
            return "{}"
        }
        // Assumes about 14 characters per element.
        val buffer = StringBuilder(size * 14)
        buffer.append('{')
        for (i in 0 until size) {
            if (i > 0) {
                buffer.append(", ")
            }
            val element: Any? = values[i]
            if (element !== this) {
                buffer.append(element)
            } else {
                buffer.append("(this Set)")
            }
        }
        buffer.append('}')
        return buffer.toString()
    }

    /**
     * Returns the sum of the element hashes.
     */
    override fun hashCode(): Int {
        // The sum of element hashes, with null as 0, matches the hashCode rule for sets.
        var result = 0
        val hashes = hashes
        val s = size
        for (i in 0 until s) {
            val hash: Int = hashes[i]
            result += hash
        }
        return result
    }

    fun toArray(): Array<Any?> {
        return ArrayBase.copyOfRange(values, 0, size)
    }

    fun <T> toArray(array: Array<T>): Array<T> {
        var result: Array<T> = array
        val count = size
        // A too-small array is replaced by a new one of the same component type. In a larger one,
        // the slot after the last element is set to null.
        if (result.size < count) {
            result = java.lang.reflect.Array.newInstance(
                result.javaClass.componentType,
                count
            ) as Array<T>
        } else if (result.size > count) {
            (result as Array<Any?>)[count] = null
        }
        ArrayBase.copyObjects(
            0, 0,
            size, values, result
        )
        return result
    }
}
