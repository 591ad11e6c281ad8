package unnamed

import com.obtatro.app.data.model.epg.EpgProgramInfo
import com.obtatro.app.ui.live.LiveViewModel
import kotlinx.coroutines.CoroutineScope
import kotlin.jvm.internal.Ref

// Caches the loaded programmes for the channel and hands them (or an empty list) to the callback.
class EpgUpdateLambda(
    private val programsRef: Ref.ObjectRef<List<EpgProgramInfo>>,
    private val viewModel: LiveViewModel,
    private val channelId: Long,
    private val onResult: (List<EpgProgramInfo>) -> Unit,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val list = programsRef.element
        // An empty result leaves the previously cached channel and programmes untouched.
        if (list.isNotEmpty()) {
            viewModel.lastEpgChannelId  = channelId
            // This is a copy, so later changes to the ref's list do not alter the cached
            // programmes.
            viewModel.lastEpgPrograms   = ArrayList(list)
            onResult(programsRef.element)
        } else {
            onResult(emptyList())
        }
    }
}
