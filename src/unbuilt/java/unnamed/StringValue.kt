/*
 * Wraps a string so equality, hashing and printing all follow the wrapped value alone.
 */
package unnamed

class StringValue(val value: String) {

    override fun equals(other: Any?): Boolean {
        if (other is StringValue) {
            return value == other.value
        }
        return false
    }

    override fun hashCode(): Int = value.hashCode()

    override fun toString(): String = value
}
