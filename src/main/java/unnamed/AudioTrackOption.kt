package unnamed

/** An audio track option with its label and track indices. */
data class AudioTrackOption(
    val label: String,
    val trackIndex: Int,
    val ijkGlobalTrackIndex: Int,
)
