/*
 * Shares two activity fields: fullscreenUserSeeking, set between touch start and touch stop, and
 * fullscreenRestorePositionMs, cleared before every seek.
 */
package unnamed

import android.widget.SeekBar
import com.obtatro.app.ui.vod.VodDetailActivity

/**
 * The fullscreen seek bar (0-100 of the duration): a drag shows the time under the thumb and seeks
 * when released; a D-pad step seeks at once.
 */
class FullscreenSeekBarListener(
    private val activity: VodDetailActivity,
    private val fc: FullscreenControlsBinding
) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        // Changes made by code are ignored, so setting the progress never seeks.
        if (!fromUser) return
        val durationMs = activity.vodIjk.durationMs
        // A zero or negative duration leaves nothing to map the percentage onto.
        if (durationMs <= 0L) return
        // For example, a duration of 600000 ms at progress 25 gives 150000 ms.
        val positionMs = durationMs * progress / 100
        // A touch drag only previews the time; D-pad steps never set the flag, so they seek here.
        if (!activity.fullscreenUserSeeking) {
            seekTo(positionMs)
        }
        activity.fullscreenUpdateTimeDisplay(fc, positionMs)
        activity.fullscreenResetControlsHideTimer(fc)
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
        activity.fullscreenUserSeeking = true
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        activity.fullscreenUserSeeking = false
        val durationMs = activity.vodIjk.durationMs
        if (durationMs > 0L) {
            seekTo(durationMs * seekBar.progress / 100)
        }
        activity.fullscreenResetControlsHideTimer(fc)
    }

    private fun seekTo(positionMs: Long) {
        // A pending restore would otherwise undo this seek on the next rebind.
        activity.fullscreenRestorePositionMs = -1L
        IjkPlayerHelper.seekTo(activity.vodIjk, positionMs)
    }
}
