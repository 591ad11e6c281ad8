package unnamed

data class Size2(val width: Dimension, val height: Dimension) {

    /**
     * Prints "Size" rather than the class name.
     */
    override fun toString(): String = "Size(width=$width, height=$height)"

    companion object {
        @JvmField
        val UNSPECIFIED = Size2(UnspecifiedDimension, UnspecifiedDimension)
    }
}
