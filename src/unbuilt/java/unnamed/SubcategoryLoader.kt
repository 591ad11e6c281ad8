/*
 * Loads one page of a category's subcategory contents into the view model and publishes it. Each
 * call bumps a shared request token, and page 0 also resets the selection and paging state. After
 * the repository call, a result is dropped unless the token and selection still match, so only the
 * latest request reaches the UI. The loading flag is cleared only by the coroutine the view model
 * holds as its subcategory job.
 */
package unnamed

import com.obtatro.app.data.model.vod.VodContentPage
import com.obtatro.app.ui.vod.VodWallViewModel
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

class SubcategoryLoader(
    private val viewModel: VodWallViewModel,
    private val page: Int,
    private val categoryId: Long,
    private val subcategoryName: String,
    private val pageSize: Int
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        try {
            this.viewModel.isLoading = true
            // Capturing the token after the increment lets a newer call invalidate this one: this
            // call keeps 4, a newer call raises it to 5, and this response is ignored.
            this.viewModel.subcategoryRequestToken += 1
            val requestToken = this.viewModel.subcategoryRequestToken
            if (this.page == 0) {
                this.viewModel.currentCategoryId = this.categoryId
                this.viewModel.currentSubcategoryName = this.subcategoryName
                this.viewModel.isSubcategoryLastPage = false
                this.viewModel.subcategoryPage = 0
                this.viewModel._loadingState.setValue(LoadingState.Loading)
            }
            val result = this.viewModel.vodRepository.getSubcategoryContents(this.categoryId, this.subcategoryName, this.page, this.pageSize)
            val error = result.exceptionOrNull()
            if (error == null) {
                val contentPage: VodContentPage = result.getOrThrow()
                // Ignore responses that belong to an outdated request or selection
                if (requestToken != this.viewModel.subcategoryRequestToken || this.viewModel.currentCategoryId != this.categoryId || this.viewModel.currentSubcategoryName != this.subcategoryName) {
                    return
                }
                if (this.page == 0) {
                    // Page 0 replaces the list, and later pages append to it.
                    this.viewModel._subcategoryUpdate.setValue(ContentUpdate.LoadedMoviesUpdate(contentPage.getContent()))
                } else {
                    this.viewModel._subcategoryUpdate.setValue(ContentUpdate.AppendedMoviesUpdate(contentPage.getContent()))
                }
                this.viewModel.isSubcategoryLastPage = contentPage.getLast()
                // Records the next page to request, one past the page just loaded.
                this.viewModel.subcategoryPage = this.page + 1
                this.viewModel._loadingState.setValue(LoadingState.Idle)
                return
            }
            // Failures are also dropped when a newer request or selection has taken over.
            if (requestToken != this.viewModel.subcategoryRequestToken || this.viewModel.currentCategoryId != this.categoryId || this.viewModel.currentSubcategoryName != this.subcategoryName) {
                return
            }
            this.viewModel._loadingState.setValue(LoadingState.Error(error.message ?: "加载动态分类失败"))
        } catch (e: CancellationException) {
            // Rethrowing keeps cancellation from being shown as a load error.
            throw e
        } catch (e: Exception) {
            // Only the selection is checked here, not the token.
            if (this.viewModel.currentCategoryId != this.categoryId || this.viewModel.currentSubcategoryName != this.subcategoryName) {
                return
            }
            this.viewModel._loadingState.setValue(LoadingState.Error(e.message ?: "加载动态分类失败"))
        } finally {
            // A superseded coroutine that finishes late leaves the flag set for the current job.
            if (this.viewModel.subcategoryJob == scope.coroutineContext[Job]) {
                this.viewModel.isLoading = false
            }
        }
    }
}
