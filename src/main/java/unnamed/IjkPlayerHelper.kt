/*
 * Wraps the live and on-demand player views in controls that tolerate a missing view, and runs a
 * playback start sequence. The volume gain and the zap delay are read from the "settings" shared
 * preferences. applyVolume and play make their player calls while holding PlayerLock.lock.
 * prepareAndPlay first waits out the zap delay on the caller's context when isZap is set. It then
 * switches to Dispatchers.Main to set the request headers and the start position and to begin HLS
 * preparation.
 */
package unnamed

import android.content.Context
import android.content.SharedPreferences
import android.os.SystemClock
import com.obtatro.app.ui.live.ObtatroLiveIjkPlayerView
import com.obtatro.app.ui.vod.ObtatroVodIjkPlayerView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

object IjkPlayerHelper {

    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences("settings", Context.MODE_PRIVATE)

    /** The settings screen's "volume_boost" (0, 3, 6 or 9 dB) as a gain: 1.0 for none. */
    private fun volume(prefs: SharedPreferences): Float =
        Math.pow(10.0, prefs.getInt("volume_boost", 0) / 20.0).toFloat()

    fun applyVolume(playerView: ObtatroLiveIjkPlayerView?, context: Context) {
        // A null view leaves the volume untouched and reads no preferences.
        playerView ?: return
        val prefs = prefs(context)
        // The gain is 10^(dB/20), so a 6 dB boost gives about 2.0, and the same gain is applied to
        // both channels.
        val volume = volume(prefs)
        val controller = playerView.controller
        synchronized(PlayerLock.lock) {
            // Any failure from the player, including a missing player, is caught, so the previous
            // volume stays in effect instead of the exception propagating.
            try {
                controller.player?.setVolume(volume, volume)
            } catch (_: Throwable) {
            }
        }
    }

    fun getCurrentPositionMs(playerView: ObtatroVodIjkPlayerView?): Long {
        return playerView?.currentPositionMs ?: 0L
    }

    fun isPlaying(playerView: ObtatroVodIjkPlayerView?): Boolean {
        return playerView != null && playerView.controller.isPlaying()
    }

    fun pause(playerView: ObtatroVodIjkPlayerView) {
        playerView.controller.pause()
    }

    fun play(playerView: ObtatroVodIjkPlayerView) {
        val controller = playerView.controller
        synchronized(PlayerLock.lock) {
            controller.start()
        }
    }

    fun seekTo(playerView: ObtatroVodIjkPlayerView?, positionMs: Long) {
        playerView ?: return
        // Negative positions are clamped to 0, so -500 seeks to 0; positions past the end are
        // passed on unchanged.
        val target = if (positionMs < 0L) 0L else positionMs
        playerView.controller.seekTo(target)
    }

    /** The wait before a zap's start ("live_hw_codec_zap_delay_ms"), with hardware decoding only. */
    suspend fun awaitZapDelay(context: Context) {
        val softDecode = DecodeConfig.isSoftDecode(context)
        val delayMs = if (softDecode) 0 else {
            // The stored value is clamped to 0..500 ms, so 800 waits 500 ms and a negative value
            // waits none.
            prefs(context).getInt("live_hw_codec_zap_delay_ms", 0).coerceIn(0, 500)
        }
        if (delayMs > 0) {
            delay(delayMs.toLong())
        }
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
        // The wait happens on the caller's context, before the switch to the main thread.
        if (isZap) awaitZapDelay(context)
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

    /**
     * [headers] holds "Name: value" lines. A saved position at or past the end starts from the
     * beginning.
     */
    private fun startPlaybackOnMain(
        playerView: ObtatroVodIjkPlayerView,
        url: String,
        headers: String,
        currentPos: Long,
        totalDuration: Long,
    ) {
        // Each line is split at its first colon only, so a value that contains colons keeps them.
        // Lines without a colon or with a blank name are dropped, and a repeated name keeps its
        // last value.
        playerView.setMapHeadData(headers.lines().mapNotNull { line ->
            val parts = line.split(':', limit = 2)
            if (parts.size == 2 && parts[0].isNotBlank()) parts[0].trim() to parts[1].trim() else null
        }.toMap())
        // For example, currentPos 120000 with totalDuration 120000 restarts at 0, while an unknown
        // duration of 0 keeps the saved position.
        playerView.setSeekOnStart(if (totalDuration > 0L && currentPos >= totalDuration) 0L else currentPos)
        playerView.prepareLiveHls(url, url, SystemClock.uptimeMillis(), 0L)
    }
}
