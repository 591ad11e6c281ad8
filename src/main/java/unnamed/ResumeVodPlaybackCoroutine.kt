package unnamed

import android.widget.Toast
import com.obtatro.app.R
import com.obtatro.app.data.model.vod.VodContent
import com.obtatro.app.ui.vod.VodDetailActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Starts the preview of one episode ([recordKey] is its number) at the position saved for it in
 * the cache row `vod_progress_<content id>_<episode>`.
 */
class ResumeVodPlaybackCoroutine(
    val requestSeq: Long,
    val activity: VodDetailActivity,
    val playUrl: String,
    val resetPlayer: Boolean,
    val content: VodContent,
    val recordKey: String
) {
    suspend fun run() {
        // A negative stored position is clamped to 0, so playback starts from the beginning.
        val position = withContext(Dispatchers.IO) {
            activity.cacheDao.getByKey("vod_progress_${content.id}_$recordKey")?.value?.toLongOrNull() ?: 0L
        }.coerceAtLeast(0L)
        // 请求已过期或播放地址已变化时放弃
        if (requestSeq != activity.vodPlayRequestSeq.get() || activity.currentPlayUrl != playUrl) {
            return
        }
        // These fields are set before the player starts, so they already apply during startup.
        activity.suppressFullscreenRestoreOnRemoveDiscontinuity = true
        activity.fullscreenRestorePositionMs = -1L
        val view = activity.vodIjk
        // When resetting, the old player is stopped and released under the shared lock. Errors
        // are swallowed so that a broken player cannot prevent the new start.
        if (resetPlayer) {
            synchronized(PlayerLock.lock) {
                try {
                    view.stopAndReleasePlayer()
                } catch (e: Throwable) {
                }
            }
        }
        // The seek has to be set before the prepare so that playback opens at the saved position;
        // the VOD view does not start by itself, so the start (TaggedDelegate kind 9) seeks too.
        view.setSeekOnStart(position)
        activity.vodResumePositionMs = position
        view.prepareLiveHls(playUrl, content.name, requestSeq, content.id)

        // After startup only the request sequence is checked again, so a newer request skips the
        // toast.
        if (requestSeq != activity.vodPlayRequestSeq.get()) {
            return
        }
        // A resume toast is shown only for positions over 10 seconds (10000 ms).
        if (position > 10000L) {
            Toast.makeText(activity, activity.getString(R.string.vod_continue_play, activity.formatTimeMs(position)), Toast.LENGTH_SHORT).show()
        }
    }
}
