/*
 * Pairs a decoded image with a flag for whether it was sampled.
 */
package unnamed

data class DecodeResult(
    val image: Image,
    val isSampled: Boolean
)
