package unnamed

import android.util.Log
import com.obtatro.app.data.model.vod.VodContent
import com.obtatro.app.data.model.vod.VodContentPage
import kotlinx.coroutines.CancellationException

/**
 * Fetches the next page of one of the wall's lists and publishes it: a refresh or a new request
 * replaces the cached list, any other page is appended. The page index advances only on an
 * accepted page, so a failed or dropped page is asked for again; results are dropped once
 * [isActive] is false (a newer request, another category or another mode).
 */
class VodPageLoader(
    private val logPrefix: String,
    private val categoryId: Long,
    private val refresh: Boolean,
    private val pageSize: Int,
    private val isNewRequest: Boolean = false,
    private val fetch: suspend (Long, Int, Int) -> Result<VodContentPage>,
    private val getPage: () -> Int,
    private val setPage: (Int) -> Unit,
    private val getLastPage: () -> Boolean,
    private val setLastPage: (Boolean) -> Unit,
    private val updateCache: (List<VodContent>) -> Unit,
    private val appendCache: (List<VodContent>) -> Unit,
    private val isActive: () -> Boolean,
    private val isRefresh: Boolean,
    private val publishList: (List<VodContent>) -> Unit,
    private val publishUpdate: (VodListUpdate) -> Unit,
    private val publishError: (String) -> Unit,
    private val onFinished: () -> Unit
) {
    suspend fun fetchAndPublish(token: Long) {
        try {
            val page = getPage()
            val result = fetch(categoryId, page, pageSize).getOrThrow()
            if (!isActive()) return
            val replace = refresh || isNewRequest || isRefresh
            if (replace) updateCache(result.content) else appendCache(result.content)
            setPage(page + 1)
            setLastPage(result.last)
            Log.d("VodPageLoader", "[$logPrefix] token=$token page=$page count=${result.content.size} last=${getLastPage()}")
            publishList(result.content)
            publishUpdate(VodListUpdate(result.content, replace))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            if (isActive()) publishError(e.message ?: "加载失败")
        } finally {
            onFinished()
        }
    }
}
