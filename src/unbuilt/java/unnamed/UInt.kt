/*
 * Wraps an Int and treats its 32 bits as an unsigned number for ordering and printing. Equality
 * and hashing use the raw bits.
 */
package unnamed

class UInt(
    val value: Int
) : Comparable<UInt> {

    // Flipping the sign bit turns a signed comparison into an unsigned one.
    override fun compareTo(other: UInt): Int {
        // For example, -1 becomes 0x7FFFFFFF and 1 becomes 0x80000001, so -1, read as 4294967295,
        // sorts above 1.
        return (value xor Int.MIN_VALUE).compareTo(other.value xor Int.MIN_VALUE)
    }

    override fun equals(other: Any?): Boolean {
        return other is UInt && value == other.value
    }

    override fun hashCode(): Int {
        return Integer.hashCode(value)
    }

    override fun toString(): String {
        // Masking to the low 32 bits prints the unsigned value, e.g. -1 prints as 4294967295.
        return (value.toLong() and 4294967295L).toString()
    }
}
