package unnamed

import com.obtatro.app.data.model.live.LiveCategory
import com.obtatro.app.ui.auth.AuthActivity
import kotlinx.coroutines.sync.Semaphore

private suspend fun isCategoryLoaded(
    sem: Semaphore,
    authActivity: AuthActivity,
    category: LiveCategory
): Boolean {
    // The permit is released in finally. Any exception or failed result counts as not loaded.
    sem.acquire()
    return try {
        authActivity.liveRepository.getCategoryChannels(category.id, category.xmlUrl).getOrNull() != null
    } catch (error: Exception) {
        false
    }
    finally {
        sem.release()
    }
}
