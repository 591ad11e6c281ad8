/*
 * One coroutine body with two jobs, fixed by the constructor used. The three-argument form looks
 * up a category's password through the repository. The two-argument form waits briefly, then
 * refreshes the current and next EPG for one channel.
 */
package unnamed

import com.obtatro.app.ui.live.LiveViewModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

class LiveEpgRefreshCoroutine private constructor(
    val variant: Int,
    val channelId: Long,
    val viewModel: LiveViewModel,
    val xmlUrl: String?
) : suspend (CoroutineScope) -> Any? {

    /**
     * The category id is stored in the channelId field and passed on as the repository's first
     * argument.
     */
    constructor(xmlUrl: String?, viewModel: LiveViewModel, categoryId: Long) :
        this(0, categoryId, viewModel, xmlUrl)

    constructor(channelId: Long, viewModel: LiveViewModel) :
        this(1, channelId, viewModel, null)

    override suspend fun invoke(scope: CoroutineScope): Any? {
        return when (variant) {
            0 -> loadPassword()
            else -> refreshEpg()
        }
    }

    /**
     * A null or empty xmlUrl gives success with null and skips the repository; a repository
     * failure passes through unchanged.
     */
    private suspend fun loadPassword(): Result<String?> {
        if (xmlUrl.isNullOrEmpty()) return Result.success(null)

        val result = viewModel.liveRepository.getCategoryChannels(channelId, xmlUrl)
        return result.map { category -> category?.password }
    }

    private suspend fun refreshEpg() {
        delay(150)

        // After the 150 ms delay, this skips the refresh unless this channel is still the pending
        // one, so a request that was replaced in the meantime does nothing.
        if (channelId != viewModel.pendingEpgChannelId) return
        val channel = viewModel.getChannelById(channelId) ?: return

        viewModel.refreshCurrentAndNextEpgForChannel(channel)
    }
}
