/*
 * Works out target pixel sizes and scale factors for decoding images. resolveSize turns a
 * requested Size into a pixel width and height, using resolveDimension's sentinels for sides that
 * are not fixed pixels. It then clamps the fixed sides to a pixel constraint and packs both into
 * one long. computeScale compares a destination size with the source to pick a FILL or FIT ratio,
 * then lowers that ratio to respect any pixel constraint. Callers unpack the long's high half as
 * the width and its low half as the height.
 */
package unnamed

/** Helpers for translating [Dimension] to pixels. */
internal object DecodeUtils {

    /** Resolves the size in pixels of [size] with [scale], clamped to the fixed sizes of [constraintSize], packed into a long. */
    @JvmStatic
    fun resolveSize(
        width: Int,
        height: Int,
        size: Size,
        scale: Scale,
        constraintSize: Size
    ): Long {
        // Result layout: width in the high 32 bits, height in the low 32, masked so a negative
        // height cannot sign-extend over the width; 100x50 packs to 0x0000006400000032.
        var widthPx = width
        var heightPx = height
        // When size is UNSPECIFIED the given width and height are used unchanged.
        if (size != Size.UNSPECIFIED) {
            // Resolve the width and height.
            widthPx = resolveDimension(size.width, scale)
            heightPx = resolveDimension(size.height, scale)
        }

        // Override the size with the constraints if they're set.
        val constraintWidth = constraintSize.width
        val constraintHeight = constraintSize.height
        // Only a Pixels constraint clamps. Any other Dimension kind leaves the side as resolved.
        if (constraintWidth is Dimension.Pixels) {
            val constraintWidthPx = constraintWidth.size
            // Sentinels from resolveDimension are never clamped, so an unfixed side stays
            // unbounded.
            if (widthPx != Int.MIN_VALUE && widthPx != Int.MAX_VALUE) {
                // With a constraint of 100, a width of 150 becomes 100 and a width of 80 stays 80.
                widthPx = widthPx.coerceAtMost(constraintWidthPx)
            }
        }
        if (constraintHeight is Dimension.Pixels) {
            val constraintHeightPx = constraintHeight.size
            if (heightPx != Int.MIN_VALUE && heightPx != Int.MAX_VALUE) {
                heightPx = heightPx.coerceAtMost(constraintHeightPx)
            }
        }

        // Pack the size into a long.
        return (heightPx.toLong() and 0xffffffffL) or (widthPx.toLong() shl 32)
    }

    /** Computes the scale factor for a source image of size [srcWidth] x [srcHeight]. */
    @JvmStatic
    fun computeScale(srcWidth: Int, srcHeight: Int, dstWidth: Int, dstHeight: Int, scale: Scale, constraintSize: Size): Double {
        // A zero source side gives an infinite or NaN ratio.
        val widthPercent = dstWidth / srcWidth.toDouble()
        val heightPercent = dstHeight / srcHeight.toDouble()

        // Compute the scale factor.
        var multiplier = when (scale) {
            // FILL takes the larger ratio so the image covers the target, FIT the smaller so it
            // fits inside; 200x100 into 100x100 gives 1.0 and 0.5.
            Scale.FILL -> maxOf(widthPercent, heightPercent)
            Scale.FIT -> minOf(widthPercent, heightPercent)
        }

        

        // Cap the scale factor so the result doesn't exceed a fixed width or height.
        val constraintWidth = constraintSize.width
        val constraintHeight = constraintSize.height
        if (constraintWidth is Dimension.Pixels) {
            // Fixed constraints only lower the factor: a fixed width of 80 on a 200-wide source
            // caps it at 0.4.
            val targetWidthPercent = constraintWidth.size / srcWidth.toDouble()
            if (multiplier > targetWidthPercent) multiplier = targetWidthPercent
        }
        if (constraintHeight is Dimension.Pixels) {
            val targetHeightPercent = constraintHeight.size / srcHeight.toDouble()
            // Both caps may apply, and the smaller ratio wins: a width cap of 0.4 and a height cap
            // of 0.3 give 0.3.
            if (multiplier > targetHeightPercent) multiplier = targetHeightPercent
        }

        // The result can exceed 1.0 when the destination is larger than the source, since nothing
        // here caps it at 1.
        return multiplier
    }

    /** Resolves [dimension] to pixels, or to a sentinel chosen by [scale] when it isn't fixed. */
    private fun resolveDimension(dimension: Dimension, scale: Scale): Int {
        // A fixed Pixels dimension is returned as it is, whatever the scale.
        return if (dimension is Dimension.Pixels) dimension.size else when (scale) {
            // MIN_VALUE for FILL and MAX_VALUE for FIT mark an unfixed side; resolveSize skips
            // clamping for both.
            Scale.FILL -> Int.MIN_VALUE
            Scale.FIT -> Int.MAX_VALUE
        }
    }
}
