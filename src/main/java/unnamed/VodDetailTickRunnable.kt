package unnamed

import com.obtatro.app.ui.vod.VodDetailActivity

/**
 * Periodic task for [VodDetailActivity]: mode 0 refreshes the fullscreen time display
 * every second while in fullscreen; any other mode saves the preview position every 5 seconds.
 */
class VodDetailTickRunnable(
    private val activity: VodDetailActivity,
    private val mode: Int,
) : Runnable {
    override fun run() {
        when (mode) {
            // Mode 0 only reposts while fullscreen, so leaving fullscreen ends the loop.
            0 -> if (activity.fullWindows) {
                val player = activity.vodIjk
                activity.seekLog("[fullscreenTimeRunnable.run] 定时器触发 -> fullscreenUpdateTimeDisplay() | fullscreenUserSeeking=${activity.fullscreenUserSeeking} currentPosition=${IjkPlayerHelper.getCurrentPositionMs(player)} duration=${player.durationMs}")
                activity.fullscreenControlsBinding?.let { activity.fullscreenUpdateTimeDisplay(it) }
                activity.fullscreenTimeHandler.postDelayed(this, 1000)
            }

            else -> {
                activity.savePreviewPosition()


                // Other modes repost unconditionally every 5000 ms. They only stop once removed
                // from vodProgressSaveHandler.
                activity.vodProgressSaveHandler.postDelayed(this, 5000)
            }
        }
    }
}
