/*
 * Hosts an IJK live player on a SurfaceView and starts a stream only once both a play request and
 * a valid surface exist. prepareLiveHls stores the URL and sequence as pending. tryStartPlayback,
 * reached from that call, a posted retry or surfaceCreated, then uses them once, binds the surface
 * and asks IjkPlayerController to prepare HLS. Each start posts playbackRetryTask after 2000 ms,
 * and every start or stop first removes the earlier one. stopAndReleasePlayer keeps the surface
 * callbacks so the view can play again, while releaseCompletely also detaches them and clears the
 * display.
 */
package com.obtatro.app.ui.live

import android.content.Context
import android.os.SystemClock
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.widget.FrameLayout
import android.widget.TextView

import com.obtatro.app.R

import tv.danmaku.ijk.media.player.IjkMediaPlayer

import unnamed.DebugLogger
import unnamed.Frame
import unnamed.IjkPlayerController
import unnamed.PlayerViewListener
import unnamed.SwitchedSupplier
import unnamed.TaskRunnable

/**
 * IJK 直播播放视图
 */
open class ObtatroLiveIjkPlayerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs), SurfaceHolder.Callback {

    var eventCallback: PlayerViewListener? = null
    /**
     * Uptime of the last ACTION_UP that toggled the controls, used by dispatchTouchEvent to
     * debounce taps.
     */
    var lastTouchTime = 0L

    companion object {
        private const val DEFAULT_VALUE = 0
    }

    val controller = IjkPlayerController(context.applicationContext)
    val surfaceView: SurfaceView
    private val subtitleView: TextView
    private val playbackRetryTask = TaskRunnable(context, this, 6, false)

    /**
     * Pending request state read by tryStartPlayback, cleared when playback starts so later
     * surface callbacks do not start it again.
     */
    private var playPending = false
    private var pendingUrl: String? = null
    private var sequence = -1L
    /** A position to seek to once prepared (IjkPlayerController.onPrepared); -1 for none. */
    var seekOnStartMs = -1L
    private var headers: Map<String, String> = emptyMap()
    open var useLiveStreamOptions = true
    var autoStartWhenPrepared = true
    var bufferingFlag = false
        private set

    /**
     * Set and cleared by the surface callbacks and refreshed in prepareLiveHls, and isSurfaceReady
     * also requires a valid Surface.
     */
    private var surfaceReady = false

    init {
        LayoutInflater.from(context).inflate(R.layout.obtatro_ijk_player_surface, this, true)
        surfaceView = findViewById(R.id.ijkSurface)
        subtitleView = findViewById(R.id.ijkSubtitleOverlay)
        surfaceView.holder.addCallback(this)
        isClickable = true
        subtitleView.isClickable = false
        subtitleView.isFocusable = false
        val clickAction = SwitchedSupplier(3, this)
        setOnClickListener { clickAction() }
        surfaceView.setOnClickListener { clickAction() }
        controller.holder = Frame(this, context, 10, false)
    }

    /**
     * 同步停止并释放播放器，保留 Surface 回调。
     */
    fun stopAndReleasePlayer() {
        removeCallbacks(playbackRetryTask)
        playPending = false
        pendingUrl = null
        // The SurfaceHolder callback stays registered, so a later surfaceCreated still binds the
        // display for the next prepareLiveHls.
        controller.releaseBlockingOnly()
    }

    /** Stops and releases the player; the view stays ready for the next prepare. */
    fun release() = stopAndReleasePlayer()

    fun isPlaying(): Boolean = controller.isPlaying()

    fun isSurfaceReady(): Boolean {
        val holder = surfaceView.holder
        // Example: after surfaceCreated, if the surface is already invalid this returns false and
        // playback waits.
        return surfaceReady && holder.surface != null && holder.surface.isValid
    }

    fun prepareLiveHls(
        url: String,
        title: String,
        seq: Long,
        channelId: Long
    ) {
        pendingUrl = url
        sequence = seq
        playPending = true
        DebugLogger.logFlow(
            context,
            "prepareLiveHls seq=$seq chId=$channelId surfaceOk=${isSurfaceReady()} " +
                "title=${title.take(40)} url=${url.take(160)}"
        )
        // Reads the holder directly, so an already valid surface counts as ready and a null
        // surface as not ready.
        surfaceReady = surfaceView.holder.surface?.isValid == true
        if (isSurfaceReady()) {
            tryStartPlayback()
        } else {
            // If the surface is still not ready at the posted check, tryStartPlayback returns and
            // surfaceCreated later starts the pending request.
            post { tryStartPlayback() }
        }
    }

    /**
     * 断开 Surface 回调并同步 stop/release，避免后续 surfaceCreated 再写入已 release 的 Native。
     */
    fun releaseCompletely() {
        removeCallbacks(playbackRetryTask)
        playPending = false
        pendingUrl = null
        // Removing the callback first keeps a later surfaceCreated from binding a display to the
        // released player.
        surfaceView.holder.removeCallback(this)
        controller.display = null
        controller.releaseSynchronous()
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_UP) {
            val now = SystemClock.uptimeMillis()
            // Example: ups at 1000 and 1300 ms toggle once, and one at 1400 ms toggles again. The
            // event is always passed on to super.
            if (now - lastTouchTime >= 400L) {
                lastTouchTime = now
                eventCallback?.toggleFullscreenControls()
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    private fun tryStartPlayback() {
        if (!playPending) return
        val url = pendingUrl ?: return
        if (!isSurfaceReady()) {
            DebugLogger.logFlow(context, "tryStartPlayback wait_surface seq=$sequence")
            return
        }
        controller.headers = headers
        controller.bindDisplay(surfaceView.holder)
        val seq = sequence
        DebugLogger.logFlow(
            context,
            "tryStartPlayback start seq=$seq url=${url.take(160)}"
        )
        // Clearing the pending fields before prepareHls makes repeated calls, such as the posted
        // one and surfaceCreated, start the stream only once. That is why seq was copied above.
        playPending = false
        pendingUrl = null
        sequence = -1L
        controller.prepareHls(seq, url, useLiveStreamOptions)
        removeCallbacks(playbackRetryTask)
        // Any earlier retry task is dropped so that only one stays scheduled per start.
        postDelayed(playbackRetryTask, 2000)
    }

    val currentPositionMs: Long get() = controller.getPosition()

    val durationMs: Long get() = controller.getDuration()

    fun getIjkPlayer(): IjkMediaPlayer? = controller.player

    /**
     * 返回 0=Idle, 2=Buffering 类, 3=Playing, 4=Paused/Stopped
     */
    fun getPlaybackState(): Int {
        if (controller.player == null) return 0
        if (controller.isPlaying()) return 3
        // With a player that is not playing, any known duration or position means 4. A freshly
        // prepared live stream with both at 0 reports 2.
        return if (controller.getDuration() > 0L || controller.getPosition() > 0L) {
            4
        } else {
            2
        }
    }

    fun setMapHeadData(headers: Map<String, String>) {
        this.headers = headers
        controller.headers = headers
    }

    fun setPlaybackBufferingFlag(flag: Boolean) {
        bufferingFlag = flag
    }

    fun setPlaybackSpeed(value: Float) {
        controller.setPlaybackSpeed(value)
    }

    fun setSeekOnStart(positionMs: Long) {
        // Zero or negative positions mean no seek: 0 gives -1, and 1500 stays 1500.
        seekOnStartMs = if (positionMs <= 0L) -1L else positionMs
    }

    fun setSubtitleTextFromPlayer(text: String) {
        if (text.isBlank()) {
            subtitleView.text = ""
            subtitleView.visibility = GONE
        } else {
            subtitleView.text = text
            subtitleView.visibility = VISIBLE
        }
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        surfaceReady = true
        DebugLogger.logFlow(this.context, "surfaceCreated valid=${holder.surface.isValid}")
        // Binds only a valid surface, and the pending start still follows because it rechecks
        // validity itself.
        if (holder.surface.isValid) {
            controller.bindDisplay(holder)
        }
        tryStartPlayback()
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        // Rebinds on size or format changes only when a player exists.
        if (holder.surface.isValid && controller.player != null) {
            controller.bindDisplay(holder)
        }
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        // With the flag false, a pending start waits for the next surfaceCreated.
        surfaceReady = false
        DebugLogger.logFlow(this.context, "surfaceDestroyed")
        controller.bindDisplay(null)
    }
}
