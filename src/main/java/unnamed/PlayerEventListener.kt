/*
 * Receives the live ijkplayer's callbacks for one IjkPlayerController and passes them on. Each
 * callback logs through DebugLogger and may update the controller or the surface. It then forwards
 * to the eventCallback of the controller's holder target, which must be an
 * ObtatroLiveIjkPlayerView or the cast throws. onPrepared can hold back preparation by posting a
 * retry on the controller's handler. onVideoSizeChanged sizes the surface from the view's size and
 * the saved picture setting, and a null holder skips all forwarding.
 */
package unnamed

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout
import com.obtatro.app.ui.live.ObtatroLiveIjkPlayerView
import tv.danmaku.ijk.media.player.IMediaPlayer
import tv.danmaku.ijk.media.player.IjkMediaPlayer
import tv.danmaku.ijk.media.player.IjkTimedText

class PlayerEventListener(
        val owner: IjkPlayerController,
) : IMediaPlayer.OnPreparedListener,
        IMediaPlayer.OnCompletionListener,
        IMediaPlayer.OnVideoSizeChangedListener,
        IMediaPlayer.OnBufferingUpdateListener,
        IMediaPlayer.OnInfoListener,
        IMediaPlayer.OnTimedTextListener {

    override fun onPrepared(player: IMediaPlayer) {
        // The player must be an IjkMediaPlayer; any other IMediaPlayer makes this cast throw.
        val mp = player as IjkMediaPlayer
        val ctx = owner.context
        // Only the phase needs a context; the calls below still run when it is null.
        if (ctx != null) {
            DebugLogger.setPhase(PlayerPhase.PREPARED, "onPrepared")
        }
        DebugLogger.logEvent(ctx, "onPrepared", "seq=${owner.sequence} probeTier=${owner.probeTier}")
        DebugLogger.dumpPlayerState(ctx, mp, "onPrepared")
        // The decode mode is read from DecodeConfig on every prepare and handed to the size check
        // below.
        val isSoftwareDecode = !DecodeConfig.isHardwareEnabled(ctx)
        // With live options and an unknown video size, tier 0 is held back: any earlier retry is
        // cancelled, a new one runs after 800 ms, and owner.onPrepared is skipped. From tier 1 on,
        // preparation goes ahead even with an unknown size.
        if (owner.liveOptions) {
            if (VideoSizeChecker.isVideoSizeUnknown(mp, isSoftwareDecode)) {
                if (owner.probeTier < 1) {
                    owner.cancelPendingTask()
                    DebugLogger.logEvent(ctx, "probe_retry_wait", "seq=${owner.sequence} tier=${owner.probeTier} delay=800ms reason=incomplete_sps")
                    // Storing the task in pendingTask replaces the previous one, which the line
                    // above has just cancelled.
                    val task = PendingRunnable(6, owner, mp)
                    owner.pendingTask = task
                    // Posted on the controller's handler, so it runs on that handler's thread
                    // after 800 ms unless cancelled first.
                    owner.handler.postDelayed(task, 800L)
                    return
                }
            }
        }
        // Reached with a known size, without live options, or from tier 1 on.
        owner.onPrepared()
    }

    override fun onCompletion(player: IMediaPlayer) {
        val ctx = owner.context
        DebugLogger.logEvent(ctx, "onCompletion", "")
        val holder = owner.holder
        // Completion is only forwarded; nothing here stops or resets the player.
        if (holder != null) {
            (holder.target as ObtatroLiveIjkPlayerView).eventCallback?.onPlaybackEnded()
        }
    }

    override fun onVideoSizeChanged(
            player: IMediaPlayer,
            width: Int,
            height: Int,
            sarNum: Int,
            sarDen: Int
    ) {
        val ctx = owner.context
        DebugLogger.logEvent(ctx, "onVideoSizeChanged", "w=$width h=$height sar=$sarNum:$sarDen")
        // Without a holder nothing is resized or forwarded, though the size is still logged.
        val holder = owner.holder ?: return
        val view = holder.target as ObtatroLiveIjkPlayerView
        val surfaceView = view.surfaceView
        // A zero or negative size leaves the surface as it was.
        if (width > 0 && height > 0) {
            val prefs = view.context.getSharedPreferences("settings", Context.MODE_PRIVATE)
            // "picture_mode" takes precedence. The older booleans apply only when it is absent,
            // and they mean fullscreen only with fullscreen on and original_ratio off.
            val fullscreen = if (prefs.contains("picture_mode")) {
                prefs.getString("picture_mode", "original") == "fullscreen"
            } else {
                // With neither key saved, fullscreen defaults to false and original_ratio to true,
                // so the picture fits rather than fills.
                prefs.getBoolean("fullscreen", false) &&
                    !prefs.getBoolean("original_ratio", true)
            }
            // The surface must sit in a FrameLayout, or this cast throws.
            val lp = surfaceView.layoutParams as FrameLayout.LayoutParams
            if (fullscreen) {
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT
                lp.height = ViewGroup.LayoutParams.MATCH_PARENT
            } else {
                // A view not yet laid out (size 0) falls back to the video size, which gives scale
                // 1.
                val parentW = view.width.takeIf { it > 0 } ?: width
                val parentH = view.height.takeIf { it > 0 } ?: height
                // Fits inside the view and keeps the aspect ratio: 720x576 into 1920x1080 gives
                // min(2.667, 1.875) = 1.875, so 1350x1080.
                val scale = minOf(parentW.toFloat() / width, parentH.toFloat() / height)
                // At least 1 pixel, so a tiny scale never collapses the surface to zero.
                lp.width = (width * scale).toInt().coerceAtLeast(1)
                lp.height = (height * scale).toInt().coerceAtLeast(1)
            }
            // Assigning the params back is what makes the new size apply on the next layout.
            surfaceView.layoutParams = lp
        }
        // Listeners are notified even when the reported size is zero.
        view.eventCallback?.updatePlayerView()
    }

    override fun onBufferingUpdate(player: IMediaPlayer, percent: Int) {
        val ctx = owner.context
        if (ctx != null) {
            // Logging is throttled to the first report, any rise of 5 points or more, and 100. For
            // example, 10, 12, 15 logs 10 and 15. A drop is never logged.
            if (percent != DebugLogger.lastBufferingPercent) {
                // lastBufferingPercent is one shared value in DebugLogger, not one per player, and
                // below 0 it means nothing has been logged yet.
                if (DebugLogger.lastBufferingPercent < 0 || percent - DebugLogger.lastBufferingPercent >= 5 || percent == 100) {
                    DebugLogger.lastBufferingPercent = percent
                    // The second argument comes from isVerboseLogEnabled here, while INFO lines
                    // always pass true.
                    DebugLogger.writeLog("BUF ${DebugLogger.elapsedTag()} percent=$percent", DebugLogger.isVerboseLogEnabled(ctx))
                }
            }
        }
        val holder = owner.holder
        // Forwarded on every report, logged or not, and even without a context.
        if (holder != null) {
            (holder.target as ObtatroLiveIjkPlayerView).eventCallback?.onBufferingUpdate()
        }
    }

    override fun onInfo(player: IMediaPlayer, what: Int, extra: Int): Boolean {
        val ctx = owner.context
        if (ctx != null) {
            val name = DebugLogger.infoName(what)
            // Every info code is written, before any phase change, whether or not it is listed
            // below.
            DebugLogger.writeLog("INFO ${DebugLogger.elapsedTag()} $name what=$what extra=$extra", true)
            when (what) {
                IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START -> {
                    DebugLogger.setPhase(PlayerPhase.RENDERING, "video")
                }
                IMediaPlayer.MEDIA_INFO_BUFFERING_START -> {
                    DebugLogger.logEvent(ctx, "native_buffering_start", "extra=$extra")
                }
                IMediaPlayer.MEDIA_INFO_BUFFERING_END -> {
                    DebugLogger.logEvent(ctx, "native_buffering_end", "extra=$extra")
                }
                10003, 10004 -> {
                    DebugLogger.setPhase(PlayerPhase.DECODED, DebugLogger.infoName(what))
                }
                10005 -> {
                    DebugLogger.setPhase(PlayerPhase.OPEN_INPUT, "extra=$extra")
                }
                10006 -> {
                    DebugLogger.setPhase(PlayerPhase.FIND_STREAM_INFO, "extra=$extra")
                }
                10007 -> {
                    DebugLogger.setPhase(PlayerPhase.COMPONENT_OPEN, "extra=$extra")
                }
            }
        }
        // These notifications run even without a context.
        when (what) {
            IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START -> {
                DebugLogger.logEvent(ctx, "VIDEO_RENDERING_START", "seq=${owner.sequence}")
                val holder = owner.holder
                // Rendering start still logs without a holder; only the forwarding needs one.
                if (holder != null) {
                    val view = holder.target as ObtatroLiveIjkPlayerView
                    // Video start is forwarded only once the surface is ready.
                    if (view.isSurfaceReady()) {
                        view.eventCallback?.updatePlayerView()
                    }
                }
            }
            IMediaPlayer.MEDIA_INFO_AUDIO_RENDERING_START -> {
                DebugLogger.logEvent(ctx, "AUDIO_RENDERING_START", "seq=${owner.sequence}")
                val holder = owner.holder
                if (holder != null) {
                    (holder.target as ObtatroLiveIjkPlayerView).eventCallback?.onAudioRenderingStart()
                }
            }
        }
        // Every code reaches onInfo, including the two rendering starts handled above, after their
        // own callbacks.
        val holder = owner.holder
        if (holder != null) {
            (holder.target as ObtatroLiveIjkPlayerView).eventCallback?.onInfo(what)
        }
        // Always reports the info as handled.
        return true
    }

    override fun onTimedText(player: IMediaPlayer, text: IjkTimedText?) {
        val holder = owner.holder
        // A null text clears the subtitle with an empty string.
        if (holder != null) {
            (holder.target as ObtatroLiveIjkPlayerView).setSubtitleTextFromPlayer(text?.text ?: "")
        }
    }
}
