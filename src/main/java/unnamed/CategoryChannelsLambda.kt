package unnamed

import com.obtatro.app.OBTATROApplication
import com.obtatro.app.data.model.live.LiveCategory
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.sync.Semaphore

internal suspend fun isCategoryLoaded(
    sem: Semaphore,
    application: OBTATROApplication,
    category: LiveCategory
): Boolean {
    // The permit is released in finally. Any exception or failed result counts as not loaded;
    // cancellation is passed on, so the caller stops.
    sem.acquire()
    return try {
        application.liveRepository.getCategoryChannels(category.id, category.xmlUrl).getOrNull() != null
    } catch (error: Exception) {
        if (error is CancellationException) throw error
        false
    }
    finally {
        sem.release()
    }
}
