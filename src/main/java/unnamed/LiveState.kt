/*
 * Immutable value holding the selected category and channel ids with their indexes, the focused
 * pane and epgDate.
 */
package unnamed

data class LiveState(
    val categoryId: Long,
    val categoryIndex: Int,
    val channelId: Long,
    val channelIndex: Int,
    val focusedPane: String,
    val epgDate: String
)
