/*
 * A suspend function object that passes its stored contentId and page to the model's
 * loadContentsInternal when invoked.
 */
package unnamed

import com.obtatro.app.ui.vod.VodViewModel
import kotlinx.coroutines.CoroutineScope

class LoadContentsAction(
    private val model: VodViewModel,
    private val contentId: Long,
    private val page: Int
) : suspend (CoroutineScope) -> Unit {
    /**
     * The scope argument is not used.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        model.loadContentsInternal(contentId, page)
    }
}
