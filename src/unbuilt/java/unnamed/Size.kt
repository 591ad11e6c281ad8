/*
 * Pairs a width and a height Dimension. UNSPECIFIED leaves both Undefined.
 */
package unnamed

data class Size(val width: Dimension, val height: Dimension) {

    override fun toString(): String = "Size(width=$width, height=$height)"

    companion object {
        @JvmField
        val UNSPECIFIED = Size(Dimension.Undefined, Dimension.Undefined)
    }
}
