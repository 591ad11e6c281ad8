/*
 * A suspending task on a LiveViewModel that, depending on its variant, either makes sure one
 * category's channels are loaded or fetches the favourite channels from the view model's
 * repository.
 */
package unnamed

import com.obtatro.app.ui.live.LiveViewModel
import kotlinx.coroutines.CoroutineScope

class LiveCategoryLoader(
    private val viewModel: LiveViewModel,
    private val categoryIndex: Int,
    private val variant: Int
) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? =
        // Variant 0 loads the category's channels, the others fetch the favourite channels.
        when (variant) {
            0 -> {
                viewModel.ensureCategoryChannels(categoryIndex)
                // Variant 0 returns Unit, so its result carries no data, and categoryIndex is read
                // only on this path.
                Unit
            }
            1 -> {
                viewModel.liveRepository.getFavoriteChannels()
            }
            else -> {
                viewModel.liveRepository.getFavoriteChannels()
            }
        }
}
