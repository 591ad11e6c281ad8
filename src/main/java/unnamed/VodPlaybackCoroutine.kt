/*
 * Runs one of three actions for a VOD item on the detail activity, chosen by mode. Mode 0 posts an
 * auto-preview start unless the same id|quality|URL token is already in flight or that URL is
 * already playing. Mode 1 returns the progress key's suffix. Other modes start the preview and
 * toggle full preview, or show a toast.
 */
package unnamed

import android.widget.Toast
import com.obtatro.app.data.model.vod.VodContent
import com.obtatro.app.ui.vod.VodDetailActivity

class VodPlaybackCoroutine(
    private val activity: VodDetailActivity,
    private val content: VodContent,
    private val mode: Int,
) {
    suspend fun run(): Any? = when (mode) {
        0 -> {
            val resolved = activity.resolvePlayUrl(content) ?: return Unit
            val quality = resolved.first
            val url = resolved.second
            val token = "${content.id}|$quality|$url"
            if (activity.autoPreviewStartKeyInFlight != token) {
                if (!(activity.vodIjkReady && activity.currentPlayUrl == url)) {
                    activity.binding.root.post(AutoPreviewStarter(activity, token, content, quality, url))
                }
            }
            Unit
        }
        1 -> {
            // Only the first cache entry is read; if nothing remains after the prefix is removed,
            // the result is null.
            activity.cacheDao.entriesForVod(content.id).firstOrNull()?.key
                ?.removePrefix("vod_progress_${content.id}_")
                ?.takeIf { it.isNotEmpty() }
        }
        else -> {
            activity.resolvePlayUrl(content)?.also { (quality, url) ->
                activity.startPreviewPlay(content, quality, url)
                activity.toggleFullPreview()
            } ?: Toast.makeText(activity, "播放地址无效", Toast.LENGTH_SHORT).show()
            Unit
        }
    }
}
