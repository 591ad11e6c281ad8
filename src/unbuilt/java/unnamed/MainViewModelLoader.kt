/*
 * Runs one of three MainViewModel background jobs, chosen by variant, and writes the results
 * straight into the model's state holders. Navigation loading turns categories into the navigation
 * list and then clears loadNavigationJob. Notice loading fills the notice text.
 */
package unnamed

import com.obtatro.app.ui.main.MainViewModel

/**
 * Coroutine jobs launched by MainViewModel, selected by variant.
 */
class MainViewModelLoader(
    private val variant: Int,
    private val model: MainViewModel
) {
    suspend fun run() {
        // Variant 0 clears the password cache, 1 loads navigation, and any other value loads the
        // notice.
        when (variant) {
            0 -> model.vodRepository.clearPasswordCache()
            1 -> loadNavigation()
            else -> loadNotice()
        }
    }

    private suspend fun loadNavigation() {
        try {
            val result = model.vodRepository.getCategories(forceRefresh = false)
            // On failure the current navigation items are kept, and the error state uses a fixed
            // message when the error has none.
            result.onSuccess { categories ->
                val items = mutableListOf<NavigationItem>()
                // Fixed entries use negative ids, and the order is live, then each category as
                // returned, then favorites and settings.
                items.add(NavigationItem(-1, "直播", NavigationType.LIVE, null))
                categories.forEach { category ->
                    items.add(
                        NavigationItem(
                            category.id,
                            category.name,
                            NavigationType.VOD,
                            category.password
                        )
                    )
                }
                items.add(NavigationItem(-2, "收藏", NavigationType.FAVORITES, null))
                items.add(NavigationItem(-3, "设置", NavigationType.SETTINGS, null))

                model._navigationItems.value = items
                model._loadingState.value = LoadingState.Idle
            }.onFailure { error ->
                model._loadingState.value = LoadingState.Error(
                    error.message ?: "加载分类失败"
                )
            }
        } finally {
            // This runs on success, on failure or on a thrown exception, so the job reference is
            // always cleared.
            model.loadNavigationJob = null
        }
    }

    private suspend fun loadNotice() {
        val notices = model.noticeRepository.getNotices().getOrNull()
        if (!notices.isNullOrEmpty()) {
            // The notice with the smallest id is shown. No notices, or empty content, sets the
            // text to empty.
            val firstNotice = notices.minByOrNull { it.id }
            if (firstNotice != null && firstNotice.content.isNotEmpty()) {
                model._noticeText.value = firstNotice.content.let {
                    // Content over 80 characters is cut to its first 80 plus "...", so 100
                    // characters become 83.
                    if (it.length > 80) it.substring(0, 80) + "..." else it
                }
            } else {
                model._noticeText.value = ""
            }
        } else {
            model._noticeText.value = ""
        }
    }
}
