package unnamed

import java.io.Serializable

/**
 * An immutable container for three values.
 */
public data class Triple<A, B, C>(
    public val first: A,
    public val second: B,
    public val third: C,
) : Serializable {
    /**
     * Prints positional values without field names, e.g. (1, a, true).
     */
    override fun toString(): String = "($first, $second, $third)"
}
