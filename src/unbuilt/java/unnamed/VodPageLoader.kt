/*
 * Acts as a suspend block that never uses its scope: it awaits the injected loader for one page
 * and publishes a successful page into liveData. Only cancellation escapes; other exceptions and
 * failed Results end the call with liveData as it was.
 */
package unnamed

import androidx.lifecycle.MutableLiveData
import com.obtatro.app.data.model.vod.VodContentPage
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope

/**
 * Loads one page of a category into liveData: page 0 replaces the list, later pages append to it.
 */
internal class VodPageLoader(
    private val loader: suspend (Long, Int, Int) -> Result<VodContentPage>,
    private val categoryId: Long,
    private val pageIndex: Int,
    private val pageSize: Int,
    private val liveData: MutableLiveData<List<Any?>?>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val result = try {
            loader(categoryId, pageIndex, pageSize)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            return
        }
        try {
            // The value setter is LiveData.setValue, which must run on the main thread. Example:
            // 20 items held, pageIndex 2 bringing 20 more gives 40; a null current value counts as
            // empty.
            result.onSuccess { contentPage ->
                liveData.value =
                    if (pageIndex == 0) contentPage.content
                    else (liveData.value ?: emptyList()) + contentPage.content
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
        }
    }
}
