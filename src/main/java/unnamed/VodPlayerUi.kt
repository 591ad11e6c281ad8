/*
 * Refreshes the fullscreen controls from the player. The play/pause button always updates, the
 * time only when the duration is positive, and nothing happens without a controls binding.
 */
package unnamed

import com.obtatro.app.ui.vod.ObtatroVodIjkPlayerView
import com.obtatro.app.ui.vod.VodDetailActivity

/** Brings the fullscreen controls (play/pause button, time and seek bar) up to the player's state. */
object VodPlayerUi {
    fun refresh(view: ObtatroVodIjkPlayerView, activity: VodDetailActivity) {
        val controls = activity.fullscreenControlsBinding ?: return
        activity.fullscreenUpdatePlayPauseButton(controls)
        if (view.durationMs > 0L) {
            activity.fullscreenUpdateTimeDisplay(controls)
        }
    }
}
