/*
 * Holds a video track's label, resolution and two track indices.
 */
package unnamed

data class VideoTrackOption(
    val label: String,
    val resolution: String,
    val trackIndex: Int,
    val ijkGlobalTrackIndex: Int,
)
