/*
 * Starts a preview play on a VodDetailActivity when run, recording this start's key on the
 * activity while the start is in progress.
 */
package unnamed

import com.obtatro.app.data.model.vod.VodContent
import com.obtatro.app.ui.vod.VodDetailActivity

class AutoPreviewStarter(
    private val activity: VodDetailActivity,
    private val startKey: String,
    private val content: VodContent,
    private val quality: String,
    private val sourceUrl: String
) : Runnable {
    override fun run() {
        // Skips the start once the activity is being torn down.
        if (activity.isDestroyed || activity.isFinishing) return
        try {
            activity.autoPreviewStartKeyInFlight = startKey
            activity.startPreviewPlay(content, quality, sourceUrl)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Leaves the marker alone if another start has replaced this key.
            if (activity.autoPreviewStartKeyInFlight == startKey) {
                activity.autoPreviewStartKeyInFlight = null
            }
        }
    }
}
