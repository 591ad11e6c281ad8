/*
 * Loads the channels of a live category into LiveViewModel. loadChannels runs the request and
 * always clears the index's in-flight marker. loadCategory fetches the channels from the
 * repository and posts an updated category list.
 */
package unnamed

import com.obtatro.app.data.model.live.LiveCategory
import com.obtatro.app.ui.live.LiveViewModel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CategoryChannelsLoader {

    suspend fun loadChannels(viewModel: LiveViewModel, categoryIndex: Int) {
        try {
            // On success the work moves to the main dispatcher through LiveCategoryLoader; on
            // failure the view model gets an error loading state.
            viewModel.loadCategoryChannelsForIndex(categoryIndex)
                .onSuccess {
                    withContext(Dispatchers.Main, LiveCategoryLoader(viewModel, categoryIndex, null))
                }
                .onFailure {
                    viewModel.setLoadingState(LoadingState.Error("无法加载频道列表"))
                }
        } finally {
            // The finally block runs on success, failure or cancellation, so the index always
            // leaves the in-flight collection and a later load for it can start.
            synchronized(viewModel.loadChannelsInFlight) {
                viewModel.loadChannelsInFlight.remove(categoryIndex)
            }
        }
    }

    suspend fun loadCategory(
        viewModel: LiveViewModel,
        category: LiveCategory,
        categories: List<LiveCategory>,
        categoryIndex: Int
    ): Result<List<LiveCategory>> {
        return viewModel.liveRepository.getCategoryChannels(category.id, category.xmlUrl)
            .fold(
                onSuccess = { channels ->
                    val updatedCategories = if (channels != null) {
                        // The change is made on a copy, so the caller's list stays as it was; set
                        // throws if categoryIndex is out of range.
                        categories.toMutableList().apply { set(categoryIndex, channels) }.also {
                            viewModel._categories.postValue(it)
                        }
                    } else {
                        // A null result returns the given list unchanged and posts nothing.
                        categories
                    }
                    Result.success(updatedCategories)
                },
                onFailure = { error ->
                    Result.failure(error)
                }
            )
    }
}
