/*
 * Adapts a list to two abstract hooks: size comes from elementCount, and removeAt delegates to
 * removeElementAt.
 */
package unnamed

abstract class RemovableList() : java.util.AbstractList<Any?>() {

    constructor(ignored: Int) : this()

    abstract fun elementCount(): Int

    abstract fun removeElementAt(index: Int): Any?

    final override val size: Int
        get() = elementCount()

    final override fun removeAt(index: Int): Any? = removeElementAt(index)
}
