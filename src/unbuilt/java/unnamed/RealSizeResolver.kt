/*
 * Size resolver that always returns the fixed size it was built with, and compares and hashes by
 * that size.
 */
package unnamed

internal class RealSizeResolver(private val size: Size) : SizeResolver {
    override suspend fun size() = size

    override fun equals(other: Any?): Boolean {
        return this === other || other is RealSizeResolver && size == other.size
    }

    override fun hashCode(): Int = size.hashCode()

    override fun toString(): String = "RealSizeResolver(size=$size)"
}
