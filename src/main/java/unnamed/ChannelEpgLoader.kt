package unnamed

import com.obtatro.app.data.model.live.Channel
import com.obtatro.app.ui.live.LiveViewModel
import kotlinx.coroutines.CoroutineScope

// Mode 0 makes sure the channel's EPG is loaded into memory; any other mode downloads the EPG for the channel.
internal class ChannelEpgLoader(
    private val viewModel: LiveViewModel,
    private val channel: Channel,
    private val mode: Int,
) : suspend (CoroutineScope) -> Any? {
    /**
     * Mode 0 returns whether the EPG is in memory, other modes the download's Result.
     */
    override suspend fun invoke(scope: CoroutineScope): Any? { return when (mode) {
        0 -> viewModel.epgRepository.ensureEpgInMemory(channel)
        else -> viewModel.epgRepository.downloadEpgForChannel(channel)
    } }
}
