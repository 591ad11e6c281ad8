package unnamed

/** Where the live screen plays: a category (by id and index) and a channel index within it. */
data class PlayingPointer(
    val categoryId: Long,
    val categoryIndex: Int,
    val channelIndex: Int
)
