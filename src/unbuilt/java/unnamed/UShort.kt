/*
 * Equality and hashing use the raw short, so only ordering and toString see the unsigned value.
 */
package unnamed

/**
 * Short value that is compared and printed as unsigned.
 */
class UShort(val data: Short) : Comparable<UShort> {
    /**
     * Masking with 0xFFFF orders by unsigned value, so -1 (65535) sorts above 1.
     */
    override fun compareTo(other: UShort): Int =
        (data.toInt() and 0xFFFF).compareTo(other.data.toInt() and 0xFFFF)

    override fun equals(other: Any?): Boolean = other is UShort && data == other.data

    override fun hashCode(): Int = data.hashCode()

    /**
     * A short of -1 prints as 65535 after the mask.
     */
    override fun toString(): String = (data.toInt() and 0xFFFF).toString()
}
