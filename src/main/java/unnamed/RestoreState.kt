package unnamed

/**
 * A position for the live screen to take once: category and channel index, the channel's id and
 * the focused pane ("channel" or "category"). A channel index of -1 means not known yet.
 */
data class RestoreState(
    val categoryIndex: Int,
    val channelIndex: Int,
    val channelId: Long,
    val focusedPane: String
)
