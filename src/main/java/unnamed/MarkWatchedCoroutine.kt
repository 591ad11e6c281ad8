/*
 * Saves progress 0 for one episode of a content through VodProgressSaver, suspending until that
 * save finishes.
 */
package unnamed

import com.obtatro.app.data.model.vod.VodContent
import com.obtatro.app.ui.vod.VodDetailActivity

/**
 * Marks an episode that has played to its end as watched: its progress row (VodProgressSaver's
 * `vod_progress_<content id>_<episode>`) goes back to 0, so ResumeVodPlaybackCoroutine starts it
 * from the beginning next time, without a resume toast.
 */
class MarkWatchedCoroutine(
    val activity: VodDetailActivity,
    val content: VodContent,
    val episodeId: String
) {
    suspend fun run() = VodProgressSaver(activity, content, episodeId, 0L).save()
}
