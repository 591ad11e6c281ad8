package unnamed

import android.content.Context
import com.obtatro.app.ui.vod.ObtatroVodIjkPlayerView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

object IjkPlayerHelper {

    fun applyVolume(playerView: ObtatroVodIjkPlayerView?, context: Context) {
        playerView ?: return
        val prefs = PrefsHelper.prefs(context)
        val volume = PrefsHelper.volume(prefs)
        val controller = playerView.controller
        // Set under the shared player lock. Failures from the player are ignored.
        synchronized(PlayerLock.lock) {
            try {
                controller.player?.setVolume(volume, volume)
            } catch (_: Throwable) {
            }
        }
    }

    fun getCurrentPositionMs(playerView: ObtatroVodIjkPlayerView?): Long {
        // Returns 0 when there is no view.
        return playerView?.getCurrentPositionMs() ?: 0L
    }

    fun isPlaying(playerView: ObtatroVodIjkPlayerView?): Boolean {
        return playerView != null && playerView.controller.isPlaying()
    }

    /**
     * Only pauses the controller.
     */
    fun releasePlayer(playerView: ObtatroVodIjkPlayerView) {
        playerView.controller.pause()
    }

    fun resetPlayer(playerView: ObtatroVodIjkPlayerView) {
        val controller = playerView.controller
        // Started under the same lock as the volume change.
        synchronized(PlayerLock.lock) {
            controller.start()
        }
    }

    fun seekTo(playerView: ObtatroVodIjkPlayerView?, positionMs: Long) {
        playerView ?: return
        // Negative positions clamp to 0, so -500 seeks to 0.
        val target = if (positionMs < 0L) 0L else positionMs
        playerView.controller.seekTo(target)
    }

    suspend fun prepareAndPlay(
        context: Context,
        playerView: ObtatroVodIjkPlayerView,
        url: String,
        headers: String,
        currentPos: Long,
        totalDuration: Long,
        isZap: Boolean,
    ) {
        // The delay applies only when the flag is off. It is read from prefs and clamped to 0..500
        // ms, so 800 waits 500 ms.
        if (isZap) {
            val hwCodec = PrefsHelper.flag(context)
            val delayApply = if (hwCodec) 0 else {
                PrefsHelper.prefs(context).getInt("live_hw_codec_zap_delay_ms", 0).coerceIn(0, 500)
            }
            if (delayApply > 0) {
                delay(delayApply.toLong())
            }
        }
        // Playback always starts on the main thread, whatever dispatcher the caller uses.
        withContext(Dispatchers.Main) {
            startPlaybackOnMain(
                playerView = playerView,
                url = url,
                headers = headers,
                currentPos = currentPos,
                totalDuration = totalDuration,
            )
        }
    }
}
