/*
 * Loads one page of filtered VOD content into VodWallViewModel, either restarting from page 0 or
 * appending the next page. Each call bumps the view model's filterRequestToken and keeps its own
 * copy. A result, range error or exception is then applied only if no later call has started
 * meanwhile. The view model's paging and filter fields, movie list and state flows are read and
 * rewritten in place. filterJob must hold the job running this call for isLoading to be cleared at
 * the end.
 */
package unnamed

import com.obtatro.app.data.model.vod.VodContentPage
import com.obtatro.app.ui.vod.VodWallViewModel
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

class VodFilterLoader(
    private val resetList: Boolean,
    private val viewModel: VodWallViewModel,
    private val categoryId: Long,
    private val categoryName: String,
    private val filterType: String,
    private val filterYear: String,
    private val filterRegion: String
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(coroutineScope: CoroutineScope) {
        // Without a reset, nothing happens once the last page has been reached.
        if (resetList || !viewModel.isFilterLastPage) {
            var requestToken = 0L
            try {
                viewModel.isLoading = true
                viewModel.filterRequestToken++
                requestToken = viewModel.filterRequestToken
                // A reset empties the accumulated list and also clears the subcategory paging, so
                // filtering starts from page 0 with no subcategory selected.
                if (resetList) {
                    viewModel.filterPage = 0
                    viewModel.isFilterLastPage = false
                    viewModel.filteredMovies.clear()
                    viewModel._movies.value = emptyList()
                    viewModel.currentSubcategoryName = null
                    viewModel.isSubcategoryLastPage = false
                    viewModel.subcategoryPage = 0
                }
                // Storing the filter before the request lets the later check see whether another
                // call replaced it meanwhile.
                viewModel.isFiltering = true
                viewModel.currentCategoryId = categoryId
                viewModel.currentCategoryName = categoryName
                viewModel.filterType = filterType
                viewModel.filterYear = filterYear
                viewModel.filterRegion = filterRegion
                viewModel._loadingState.value = LoadingState.Loading

                // The repository only accepts non-negative int category ids
                val intCategoryId = if (categoryId in 0..Int.MAX_VALUE) categoryId.toInt() else null
                if (intCategoryId != null) {
                    // Requests the page numbered filterPage, with a page size of 20.
                    val result = viewModel.vodRepository.filterContents(
                        intCategoryId,
                        filterType,
                        filterYear,
                        filterRegion,
                        viewModel.filterPage,
                        20
                    )
                    // Drop the response if a newer request started or the filter changed meanwhile
                    if (requestToken == viewModel.filterRequestToken) {
                        // Besides the token check, the view model must still be filtering the same
                        // category, type, region and year as this call.
                        if (viewModel.currentCategoryId == categoryId &&
                            viewModel.isFiltering &&
                            viewModel.filterType == filterType &&
                            viewModel.filterRegion == filterRegion &&
                            viewModel.filterYear == filterYear &&
                            "categoryId=${viewModel.currentCategoryId}&type=${viewModel.filterType}&region=${viewModel.filterRegion}&year=${viewModel.filterYear}" ==
                            "categoryId=$categoryId&type=$filterType&region=$filterRegion&year=$filterYear") {
                            val vodContentPage: VodContentPage = result
                            // Read before filterPage is incremented. On page 0 the whole list is
                            // published as a fresh load; on a later page, say 2, only that page's
                            // items are sent as an append.
                            val isFirstPage = viewModel.filterPage == 0
                            viewModel.filteredMovies.addAll(vodContentPage.content)
                            viewModel._movies.value = viewModel.filteredMovies.toList()
                            if (isFirstPage) {
                                viewModel._filterMoviesUpdate.value =
                                    MoviesUpdate.LoadedMoviesUpdate(viewModel.filteredMovies.toList())
                            } else {
                                viewModel._filterMoviesUpdate.value =
                                    MoviesUpdate.AppendItems(vodContentPage.content)
                            }
                            viewModel.isFilterLastPage = vodContentPage.last
                            viewModel.filterPage++
                            viewModel._loadingState.value = LoadingState.Idle
                        }
                    }
                } else {
                    if (requestToken == viewModel.filterRequestToken) {
                        // Example: a categoryId of 3000000000 exceeds Int.MAX_VALUE, so no request
                        // is made and this error is shown instead.
                        viewModel._loadingState.value = LoadingState.Error("筛选失败：分类ID超出范围")
                    }
                }
            } catch (e: CancellationException) {
                // Rethrown so that cancellation ends the coroutine instead of being reported as a
                // filter error.
                throw e
            } catch (e: Exception) {
                // Like a response, a failure is shown only while this call is still the latest.
                if (requestToken == viewModel.filterRequestToken) {
                    viewModel._loadingState.value = LoadingState.Error(e.message ?: "筛选失败")
                }
            } finally {
                // Only the job still stored as filterJob clears isLoading, so a replaced job that
                // finishes late cannot clear the flag of the job that superseded it.
                if (viewModel.filterJob == coroutineScope.coroutineContext[Job]) {
                    viewModel.isLoading = false
                }
            }
        }
        return Unit
    }
}
