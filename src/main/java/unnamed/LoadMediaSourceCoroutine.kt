/*
 * Loads a media source for the live screen only while it is at least STARTED. Failures other than
 * cancellation are logged and then reported on the main thread, tagged with the load's sequence
 * and channel.
 */
package unnamed

import androidx.lifecycle.Lifecycle

import com.obtatro.app.data.model.live.Channel
import com.obtatro.app.ui.live.LiveActivity

import java.util.concurrent.CancellationException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun loadMediaSource(
    liveActivity: LiveActivity,
    url: String,
    channel: Channel,
    sequence: Long
) {
    if (liveActivity.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
        try {
            liveActivity.loadMediaSourceInternal(url, channel, sequence)
        } catch (e: CancellationException) {
            // Rethrown so cancellation isn't logged or reported as a load failure.
            throw e
        } catch (e: Exception) {
            DebugLogger.logEvent(
                liveActivity,
                "loadMediaSource_fail",
                "seq=${sequence} ch=${channel.name} err=${e::class.java.simpleName}:${e.message}"
            )
            withContext(Dispatchers.Main) { liveActivity.reportLoadError(sequence, channel) }
        }
    }
}
