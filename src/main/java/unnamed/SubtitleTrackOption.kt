/*
 * Holds one selectable subtitle track's label, language tag and two track indices.
 */
package unnamed

data class SubtitleTrackOption(
    val label: String,
    val trackIndex: Int,
    val languageTag: String?,
    val ijkGlobalTrackIndex: Int
)
