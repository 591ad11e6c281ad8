package unnamed

import com.obtatro.app.ui.live.LiveViewModel

/**
 * Lambda for toggling favorite.
 * Handles favorite toggle and category refresh.
 */
class ToggleFavoriteLambda(
    val viewModel: LiveViewModel,
    val channelId: Long,
    val callback: ((Boolean) -> Unit)?
) {
    suspend operator fun invoke() {
        // The repository returns the new state; true means the channel is now a favorite, which
        // picks the event and the callback argument.
        val isFavorite = viewModel.liveRepository.toggleFavorite(channelId)
        val eventName = if (isFavorite) "favorite_add" else "favorite_remove"
        Analytics.track(eventName, "type" to "live", "id" to channelId)

        // Refresh favorites category list
        viewModel.refreshFavoriteCategoryInList()

        callback?.invoke(isFavorite)
    }
}
