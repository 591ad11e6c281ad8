/*
 * Loads one page of 20 movies for a category into VodWallViewModel. It publishes the accumulated
 * list, an update event and the loading state. Results apply only while the request token and
 * category still match the view model's current ones, so a stale response changes nothing.
 */
package unnamed

import com.obtatro.app.ui.vod.VodWallViewModel

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

class VodMoviesLoader {

    suspend fun loadMovies(
        scope: CoroutineScope,
        viewModel: VodWallViewModel,
        categoryId: Long,
        requestToken: Long
    ) {
        try {
            viewModel.isLoading = true
            viewModel._loadingState.setValue(DefaultInstance)
            viewModel.vodRepository.getCategoryContents(categoryId, viewModel.currentPage, 20)
                .onSuccess { contentPage ->
                    if (requestToken == viewModel.moviesRequestToken && categoryId == viewModel.currentCategoryId) {
                        // This is read before the increment. Page 0 sends ReplaceContent with the
                        // whole list, and any later page sends AppendContent with only the new
                        // items.
                        val isFirstPage = viewModel.currentPage == 0
                        viewModel.currentPage++
                        viewModel.defaultMovies.addAll(contentPage.content)
                        viewModel._movies.setValue(ListUtils.toList(viewModel.defaultMovies))
                        viewModel._moviesUpdate.setValue(
                            if (isFirstPage) ReplaceContent(ListUtils.toList(viewModel.defaultMovies))
                            else AppendContent(contentPage.content)
                        )
                        viewModel.isLastPage = contentPage.last
                        viewModel._loadingState.setValue(IdleState)
                    }
                }
                .onFailure {
                    if (requestToken == viewModel.moviesRequestToken && categoryId == viewModel.currentCategoryId) {
                        viewModel._loadingState.setValue(ErrorState(it.message ?: "加载失败"))
                    }
                }
        } catch (e: CancellationException) {
            // Rethrown so that cancellation is not reported as an error state.
            throw e
        } catch (e: Exception) {
            if (requestToken == viewModel.moviesRequestToken && categoryId == viewModel.currentCategoryId) {
                viewModel._loadingState.setValue(ErrorState(e.message ?: "加载失败"))
            }
        } finally {
            // Only the job still stored as moviesJob clears isLoading. A superseded job that
            // finishes late therefore leaves a newer load's flag set.
            if (viewModel.moviesJob === scope.coroutineContext[Job]) {
                viewModel.isLoading = false
            }
        }
    }
}
