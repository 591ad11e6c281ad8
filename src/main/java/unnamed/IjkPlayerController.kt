/*
 * Drives one IjkMediaPlayer for live or on-demand streams. prepareHls takes audio focus on first
 * use, creates or resets the player, applies decoder and probe options, binds any kept
 * SurfaceHolder, sets the source and starts asynchronous preparation. The prepared callback
 * reaches onPrepared, which sets the prepared flag that start checks and, when the view asks for
 * it, starts playback and applies a saved start position. Position, duration and play state return
 * 0 or false when the player is missing or throws. Seek, pause, speed and release share
 * PlayerLock.lock, and releaseSynchronous also drops the surface and audio focus.
 */
package unnamed

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.SurfaceHolder
import com.obtatro.app.ui.live.ObtatroLiveIjkPlayerView
import tv.danmaku.ijk.media.player.IjkMediaPlayer

class IjkPlayerController(val context: Context) {
    /**
     * Null until the first prepareHls and again after a release, so every use checks for null
     * first.
     */
    var player: IjkMediaPlayer? = null
    /** The player view's holder (Frame kind 10: first the view, second its context). */
    var holder: Frame? = null
    /**
     * Kept across player recreation; prepareHls and resumeRender attach it to whichever player
     * exists.
     */
    var display: SurfaceHolder? = null
    var sourceUrl: String? = null
    /**
     * When non-empty, prepareHls uses the url-plus-headers setDataSource overload instead of the
     * Uri one.
     */
    var headers: Map<String, String> = emptyMap()
    /**
     * Id of the current load; -1 means nothing has been prepared yet, which forces probeTier back
     * to 0.
     */
    var sequence: Long = -1L
    var liveOptions: Boolean = true
    val handler = Handler(Looper.getMainLooper())
    /**
     * Delayed work that is cancelled whenever a load begins, is prepared or is released.
     */
    var pendingTask: Runnable? = null
    /**
     * Makes onPrepared act once per load and blocks start until preparation finishes; prepareHls
     * and release clear it.
     */
    var prepared = false
    /**
     * Picks the probesize entry; it is clamped to 0..1 on use and reset to 0 when the sequence
     * changes.
     */
    var probeTier: Int = 0
    /**
     * Set only on API 26 and later; while it is null, creating a player requests focus again.
     */
    var audioFocusRequest: AudioFocusRequest? = null
    /**
     * Only logs focus changes; it does not pause or duck the player.
     */
    val audioFocusCallback = AudioManager.OnAudioFocusChangeListener { change ->
        DebugLogger.logEvent(context, "audio_focus", "change=$change")
    }

    fun abandonAudioFocus() {
        val manager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // The stored request is cleared after abandoning so the next player creation asks for
        // focus again; older versions abandon by listener.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            audioFocusRequest?.let { manager.abandonAudioFocusRequest(it) }
            audioFocusRequest = null
            return
        }
        @Suppress("DEPRECATION")
        manager.abandonAudioFocus(audioFocusCallback)
    }

    fun warnIfOffMainThread(tag: String) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            DebugLogger.logFlow(context, "WARN $tag off_main thread=${Thread.currentThread().name}")
        }
    }

    /**
     * Stores the holder even when no player exists yet, so prepareHls can attach it later; null
     * detaches the surface.
     */
    fun bindDisplay(holder: SurfaceHolder?) {
        this.display = holder
        player?.setDisplay(holder)
        val surface = holder?.surface
        DebugLogger.logFlow(context, "bindDisplay holder=${holder != null} surfaceValid=${surface?.isValid == true}")
    }

    /**
     * A reused player gets these again after reset; the error listener is bound to the given
     * player instance.
     */
    private fun attachListeners(player: IjkMediaPlayer) {

        player.setOnPreparedListener(PlayerEventListener(this))
        player.setOnErrorListener(PlayerErrorListener(this, player))

        player.setOnCompletionListener(PlayerEventListener(this))
        player.setOnVideoSizeChangedListener(PlayerEventListener(this))

        player.setOnBufferingUpdateListener(PlayerEventListener(this))
        player.setOnInfoListener(PlayerEventListener(this))

        player.setOnTimedTextListener(PlayerEventListener(this))
    }

    /**
     * Does nothing when no task is pending.
     */
    fun cancelPendingTask() {
        pendingTask?.let { handler.removeCallbacks(it) }
        pendingTask = null
    }

    /**
     * Must run before setDataSource and prepareAsync. Live mode picks the decoder, enables
     * MediaCodec for hardware decode, caps stream analysis at 2,000,000 microseconds, sizes
     * probing by tier and returns early; the on-demand path shares only the last four options.
     */
    private fun applyOptions(player: IjkMediaPlayer, useLiveOptions: Boolean, sequence: Long) {
        val softDecode = DecodeConfig.isSoftDecode(context)
        DebugLogger.logFlow(context, "ijk_set_options seq=$sequence live=$useLiveOptions decode=${if (softDecode) "soft" else "hw"}")
        if (useLiveOptions) {
            // Only indexes 0 and 1 of bufferSizes are ever read, e.g. a tier of 3 probes with
            // entry 1.
            val tier = probeTier.coerceIn(0, 1)
            val liveSoftDecode = DecodeConfig.isSoftDecode(context)
            CodecOptions.setDecoder(player, liveSoftDecode, true)
            // MediaCodec flags are set only for hardware decode, for both the general and the HEVC
            // codecs.
            if (!liveSoftDecode) {
                player.setOption(
                    IjkMediaPlayer.OPT_CATEGORY_PLAYER,
                    "mediacodec",
                    1L
                )
                player.setOption(
                    IjkMediaPlayer.OPT_CATEGORY_PLAYER,
                    "mediacodec-hevc",
                    1L
                )
            }
            player.setOption(
                IjkMediaPlayer.OPT_CATEGORY_PLAYER,
                "find_stream_info",
                1L
            )
            player.setOption(
                IjkMediaPlayer.OPT_CATEGORY_FORMAT,
                "analyzeduration",
                2_000_000L
            )
            player.setOption(
                IjkMediaPlayer.OPT_CATEGORY_FORMAT,
                "analyzemaxduration",
                2_000_000L
            )
            player.setOption(
                IjkMediaPlayer.OPT_CATEGORY_FORMAT,
                "probesize",
                VideoSizeChecker.bufferSizes[tier.coerceIn(0, 1)]
            )
            // Zero turns off frame-rate probing, together with skip-calc-frame-rate below.
            player.setOption(
                IjkMediaPlayer.OPT_CATEGORY_FORMAT,
                "fpsprobesize",
                0L
            )
            player.setOption(
                IjkMediaPlayer.OPT_CATEGORY_PLAYER,
                "skip-calc-frame-rate",
                1L
            )
            // The protocols FFmpeg may open, including ijk's hook protocols and data URIs.
            player.setOption(
                IjkMediaPlayer.OPT_CATEGORY_FORMAT,
                "protocol_whitelist",
                "async,cache,crypto,file,http,https,iptv,ijkhttphook,ijkinject,ijklivehook,ijklongurl,ijksegment,ijktcphook,pipe,rtp,tcp,tls,udp,ijkurlhook,data"
            )
            player.setOption(
                IjkMediaPlayer.OPT_CATEGORY_PLAYER,
                "framedrop",
                1L
            )
            // Zero keeps playback from starting by itself; onPrepared decides whether to start.
            player.setOption(
                IjkMediaPlayer.OPT_CATEGORY_PLAYER,
                "start-on-prepared",
                0L
            )
            player.setOption(
                IjkMediaPlayer.OPT_CATEGORY_FORMAT,
                "http-detect-range-support",
                0L
            )
            player.setOption(
                IjkMediaPlayer.OPT_CATEGORY_CODEC,
                "skip_loop_filter",
                48L
            )
            return
        }
        // On-demand path: the same decoder choice without the live flag, no probe limits and no
        // MediaCodec flags here.
        val vodSoftDecode = DecodeConfig.isSoftDecode(context)
        CodecOptions.setDecoder(player, vodSoftDecode, false)
        player.setOption(
            IjkMediaPlayer.OPT_CATEGORY_PLAYER,
            "framedrop",
            1L
        )
        player.setOption(
            IjkMediaPlayer.OPT_CATEGORY_PLAYER,
            "start-on-prepared",
            0L
        )
        player.setOption(
            IjkMediaPlayer.OPT_CATEGORY_FORMAT,
            "http-detect-range-support",
            0L
        )
        player.setOption(
            IjkMediaPlayer.OPT_CATEGORY_CODEC,
            "skip_loop_filter",
            48L
        )
    }

    /**
     * Needs holder to wrap an ObtatroLiveIjkPlayerView; without one only the flag and the pending
     * task change. The saved position is read, then reset to -1 so a later prepare does not reuse
     * it. With auto start, start is posted to the view, and a positive seek such as 5000 is
     * applied now and once more after posting.
     */
    fun onPrepared() {
        if (prepared) return
        prepared = true
        cancelPendingTask()
        val frame = holder ?: return
        val view = frame.target as ObtatroLiveIjkPlayerView
        val seek = view.seekOnStartMs
        val controller = view.controller
        view.seekOnStartMs = -1L
        view.eventCallback?.restorePlayback()
        if (view.autoStartWhenPrepared) {
            DebugLogger.logFlow(frame.second as Context, "onPrepared_auto_start seq=${controller.sequence}")
            view.post { view.controller.start() }
            if (seek > 0L) {
                controller.seekTo(seek)
                view.post { view.controller.seekTo(seek) }
            }
        }
    }

    /**
     * A missing player, a negative position or an exception all read as 0; getPosition only
     * forwards here.
     */
    fun getCurrentPosition(): Long = runCatching {
        player?.currentPosition?.takeIf { it >= 0L } ?: 0L
    }.getOrDefault(0L)

    fun getPosition(): Long = getCurrentPosition()

    /**
     * A missing player, a negative duration such as -1 or an exception all read as 0.
     */
    fun getDuration(): Long = runCatching {
        player?.duration?.takeIf { it >= 0L } ?: 0L
    }.getOrDefault(0L)

    fun isPlaying(): Boolean = runCatching {
        player?.isPlaying == true
    }.getOrDefault(false)

    /**
     * Negative targets clamp to 0, e.g. -300 seeks to 0; the call is logged even without a player
     * and failures are ignored.
     */
    fun seekTo(position: Long) {
        synchronized(PlayerLock.lock) {
            DebugLogger.logEvent(context, "seekTo", "ms=$position")
            runCatching {
                val safePos = if (position < 0) 0L else position
                player?.seekTo(safePos)
            }
        }
    }

    fun pause() {
        synchronized(PlayerLock.lock) {
            DebugLogger.logEvent(context, "pause", "")
            runCatching {
                player?.pause()
            }
        }
    }

    /**
     * Pending work and the prepared flag are cleared first, so start refuses to run until the new
     * source reports prepared.
     */
    fun prepareHls(sequence: Long, url: String, useLiveOptions: Boolean) {
        cancelPendingTask()
        prepared = false
        // A new sequence or the first load restarts at tier 0; repeating the same sequence keeps
        // the tier, e.g. loading sequence 7 again at tier 1 probes with entry 1 again.
        if (sequence != this.sequence || this.sequence < 0L) probeTier = 0
        this.sequence = sequence
        sourceUrl = url
        liveOptions = useLiveOptions
        // Decode settings are loaded and refreshed before applyOptions reads them.
        DecodeConfig.load(context)
        DecodeConfig.refresh()
        DebugLogger.logFlow(context, "prepareHls seq=$sequence liveOpts=$useLiveOptions probeTier=$probeTier probesize=${VideoSizeChecker.bufferSizes[probeTier.coerceIn(0, 1)]} url=${url.take(240)}")
        val player = player
        if (player == null) {
            // Focus is requested only when creating a player; on API 26 and later the stored
            // request prevents repeats until abandonAudioFocus clears it.
            if (audioFocusRequest == null) {
                val manager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    audioFocusRequest = AudioFocusRequest.Builder(
                        AudioManager.AUDIOFOCUS_GAIN
                    )
                        .setAudioAttributes(
                            AudioAttributes.Builder()
                                .setUsage(AudioAttributes.USAGE_MEDIA)
                                .setContentType(AudioAttributes.CONTENT_TYPE_MOVIE)
                                .build()
                        )
                        .setOnAudioFocusChangeListener(audioFocusCallback)
                        .build()
                    manager.requestAudioFocus(audioFocusRequest!!)
                } else {
                    @Suppress("DEPRECATION")
                    manager.requestAudioFocus(
                        audioFocusCallback,
                        AudioManager.STREAM_MUSIC,
                        AudioManager.AUDIOFOCUS_GAIN
                    )
                }
            }
            DebugLogger.logFlow(context, "ijk_first_player seq=$sequence")
            val created = IjkMediaPlayer()
            applyOptions(created, useLiveOptions, sequence)
            attachListeners(created)
            this.player = created
        } else {
            DebugLogger.logFlow(context, "ijk_zap_reset_reuse seq=$sequence")
            // Reset returns the reused player to idle so options, listeners and a source can be
            // set again; a failing reset is ignored.
            runCatching {
                player.reset()
            }
            applyOptions(player, useLiveOptions, sequence)
            attachListeners(player)
        }
        // Reads the field because the creation branch has just stored the new player there.
        val p = this.player ?: return
        // Reattaches the surface, since a new or reset player has none.
        this.display?.let {
            p.setDisplay(it)
            val surface = it.surface
            DebugLogger.logFlow(context, "rebindDisplay valid=${surface?.isValid == true}")
        }
        DebugLogger.logFlow(context, "setDataSource_begin seq=$sequence headers=${headers.size}")
        if (headers.isEmpty()) p.setDataSource(context, Uri.parse(url)) else p.setDataSource(url, headers)
        DebugLogger.logFlow(context, "setDataSource_done seq=$sequence")
        p.setAudioStreamType(AudioManager.STREAM_MUSIC)
        p.setScreenOnWhilePlaying(true)
        // Preparation is asynchronous, so its result comes later through the prepared listener and
        // onPrepared.
        val hasSurfaceAtPrepare = display != null
        DebugLogger.logFlow(context, "prepareAsync seq=$sequence display=$hasSurfaceAtPrepare")
        DebugLogger.logReset(context, sequence, "prepareAsync")
        p.prepareAsync()
    }

    /**
     * The speed is passed as given; a missing player or failure is ignored.
     */
    fun setPlaybackSpeed(speed: Float) {
        synchronized(PlayerLock.lock) {
            DebugLogger.logEvent(context, "setSpeed", "speed=$speed")
            runCatching { player?.setSpeed(speed) }
        }
    }

    /** Attaches the kept display to the player again, e.g. when the screen comes back. */
    fun resumeRender() {
        // Does nothing without both a player and a kept display; errors while attaching are
        // swallowed.
        val p = player ?: return
        display?.let { runCatching { p.setDisplay(it) } }
    }

    /**
     * Stops and releases the player at once under the shared lock. The display, headers and
     * audio focus are kept, so the next prepareHls creates a new player on the same surface.
     */
    fun releaseBlockingOnly() {
        // The field is cleared before stopping, so other callers see no player while it is torn
        // down; stop and release each run even if the other throws.
        cancelPendingTask()
        val p = player ?: return
        player = null
        prepared = false
        DebugLogger.logFlow(context, "release seq=$sequence")
        synchronized(PlayerLock.lock) {
            runCatching { p.stop() }
            runCatching { p.release() }
        }
    }

    /** Like releaseBlockingOnly, and lets go of the display and the audio focus too. */
    fun releaseSynchronous() {
        releaseBlockingOnly()
        display = null
        abandonAudioFocus()
    }

    /**
     * Calls made before onPrepared are logged and dropped, not queued.
     */
    fun start() {
        val p = player ?: return
        if (!prepared) {
            DebugLogger.logEvent(context, "start_skip", "seq=$sequence reason=not_prepared")
            return
        }
        DebugLogger.logEvent(context, "start", "seq=$sequence")
        runCatching { p.start() }
        // The posted retry reads the field when it runs, so after a release it finds no player,
        // and after a new load it reaches the new one.
        val isPlaying = runCatching { p.isPlaying }.getOrDefault(false)
        if (!isPlaying) {
            // Retry the start once more on the main thread
            handler.post { runCatching { player?.start() } }
        }
    }
}
