package unnamed

/**
 * Wraps a descriptor as its nullable form: the name gains "?", isNullable is true, and everything
 * else is delegated.
 */
class NullableDescriptor(val delegate: DescriptorBase): DescriptorBase, DescriptorMarker {
    val nullableName: String = delegate.name() + "?"

    val elementSet: Set<*> = Progressions.elementNamesOf(delegate)

    override fun name(): String {
        return nullableName
    }

    override fun kind(): SerialKind {
        return delegate.kind()
    }

    override fun elementCount(): Int {
        return delegate.elementCount()
    }

    override fun elementName(i: Int): String {
        return delegate.elementName(i)
    }

    override val elementNames: Set<*>
        get() = elementSet

    override fun isNullable(): Boolean {
        return true
    }

    override fun elementDescriptor(i: Int): DescriptorBase {
        return delegate.elementDescriptor(i)
    }

    override fun isElementOptional(i: Int): Boolean {
        return delegate.isElementOptional(i)
    }

    override fun equals(other: Any?): Boolean {
        // Equality depends only on the delegate. A wrapper never equals its own delegate.
        return this === other || other is NullableDescriptor && delegate == other.delegate
    }

    override fun hashCode(): Int {
        // Multiplying by 31 keeps the hash apart from the delegate's own hash, except when that is
        // 0.
        return delegate.hashCode() * 31
    }

    override fun toString(): String {
        return delegate.toString() + "?"
    }
}
