/*
 * Marks the state as loading and fetches the content by id. On success it stores the content and
 * checks favorite status before marking success; on failure it shows the error message, or a fixed
 * fallback when there is none.
 */
package unnamed

import com.obtatro.app.ui.vod.VodDetailViewModel

suspend fun VodDetailViewModel.loadContent(contentId: Long) {
    _loadingState.value = LoadStateLoading
    
    vodRepository.getContent(contentId)
        .onSuccess { content ->
            _content.value = content
            checkFavoriteStatus()
            _loadingState.value = LoadStateSuccess
        }
        .onFailure { error ->
            _loadingState.value = LoadStateError(
                error.message ?: "加载失败"
            )
        }
}
