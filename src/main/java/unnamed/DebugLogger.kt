/*
 * Records diagnostics for live playback with the IJK player, sending every line to logcat and most
 * lines also to the live_ijk.log file. All output goes through writeLog, which flattens each
 * message to one line and caps its length. The atomic fields hold phase state shared across
 * threads: setPhase swaps the phase and stamps the change time, and elapsedTag reports time
 * elapsed since phaseStartMs. dumpPlayerState builds one line from the player's media info,
 * runtime state and track list. The name helpers turn numeric codes into readable labels.
 */
package unnamed

import android.content.Context
import android.util.Log
import com.obtatro.app.util.FileLogUtil
import tv.danmaku.ijk.media.player.IjkMediaPlayer
import tv.danmaku.ijk.media.player.misc.IjkMediaFormat
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference

object DebugLogger {
    private const val TAG = "IJK_LIVE"
    /**
     * writeLog cuts each message to this many characters after replacing newlines.
     */
    private const val MAX_LINE_CHARS = 4000
    /**
     * Starts at IDLE and is only swapped through setPhase, so the previous value and the new one
     * are read and written in one atomic step.
     */
    @JvmField val phase = AtomicReference(PlayerPhase.IDLE)
    @JvmField val lastEventMs = AtomicLong(0L)
    @JvmField val phaseStartMs = AtomicLong(0L)
    @JvmField val phaseChangeMs = AtomicLong(0L)
    @JvmField var lastBufferingPercent = -1
    /**
     * isSessionActive treats any count above zero as an active session.
     */
    @JvmField val activeSessionCount = AtomicLong(0L)

    @JvmStatic
    fun logReset(context: Context, seq: Long, reason: String) {
        // The context is not used. The PHASE line is written only when the phase was not already
        // PREPARING.
        setPhase(PlayerPhase.PREPARING, "reset seq=$seq reason=$reason")
    }

    @JvmStatic
    fun logZap(context: Context?, seq: Long, phaseLabel: String, detail: String) {
        val extra = if (detail.isNotEmpty()) " $detail" else ""
        // Unlike logEvent and logFlow, this does not check the context, so it logs even when the
        // context is null.
        writeLog("ZAP seq=$seq phase=$phaseLabel${elapsedTag()}$extra", forceFile = true)
    }

    @JvmStatic
    fun logEvent(context: Context?, name: String, fields: String) {
        // With a null context the event is dropped silently.
        if (context == null) return
        val elapsedTag = elapsedTag()
        val detail = if (fields.isNotEmpty()) " $fields" else ""
        writeLog("EVT $elapsedTag $name$detail", forceFile = true)
    }

    @JvmStatic
    fun logFlow(context: Context?, message: String) {
        if (context == null) return
        val elapsedTag = elapsedTag()
        writeLog("FLOW $elapsedTag $message", forceFile = true)
    }

    @JvmStatic
    fun isSessionActive(): Boolean {
        return activeSessionCount.get() > 0L
    }

    @JvmStatic
    fun setPhase(next: PlayerPhase, reason: String) {
        // Because of getAndSet, each concurrent caller sees a different previous phase, so one
        // transition is logged once. Example: IDLE to PREPARING with reason "reset seq=3 reason=x"
        // writes "PHASE +0ms IDLE -> PREPARING reset seq=3 reason=x".
        val previous = phase.getAndSet(next)
        // The change time is stamped even when the phase stays the same.
        phaseChangeMs.set(System.currentTimeMillis())
        if (previous != next) {
            val elapsedTag = elapsedTag()
            writeLog("PHASE $elapsedTag $previous -> $next $reason", forceFile = true)
        }
    }

    @JvmStatic
    fun elapsedTag(): String {
        val start = phaseStartMs.get()
        // While phaseStartMs is 0 the tag reads "+0ms".
        val elapsed = if (start > 0L) System.currentTimeMillis() - start else 0L
        return "+${elapsed}ms"
    }

    @JvmStatic
    fun appendPlayerState(builder: StringBuilder, player: IjkMediaPlayer?) {
        if (player == null) return
        // Any exception from a player getter is swallowed here. Fields appended before the failing
        // getter stay in the builder.
        runCatching {
            val dataSource = player.dataSource.orEmpty()
            // The data source is cut to 180 characters and quoted, so spaces or quotes in a URL
            // cannot break the key=value layout.
            builder.append(" dataSource=").append(quoteValue(dataSource.take(180)))
            builder.append(" playing=").append(player.isPlaying)
            builder.append(" pos=").append(player.currentPosition)
            builder.append(" dur=").append(player.duration)
            builder.append(" vDecId=")
            val decoderId = player.videoDecoder
            val videoDecoder = when (decoderId) {
                1 -> "avcodec"
                2 -> "mediacodec"
                3 -> "videotoolbox"
                0 -> "unknown"
                else -> "decoder_$decoderId"
            }
            builder.append(videoDecoder)
            builder.append(" tcp=").append(player.tcpSpeed)
            builder.append(" bitRate=").append(player.bitRate)
            builder.append(" fileSize=").append(player.fileSize)
            builder.append(" vCacheMs=").append(player.videoCachedDuration)
            builder.append(" aCacheMs=").append(player.audioCachedDuration)
            builder.append(" vCachePkts=").append(player.videoCachedPackets)
            builder.append(" aCachePkts=").append(player.audioCachedPackets)
            builder.append(" trafficBytes=").append(player.trafficStatisticByteCount)
        }
    }

    @JvmStatic
    fun dumpPlayerState(context: Context?, player: IjkMediaPlayer?, label: String) {
        if (context == null || player == null) return
        val isError = label == "onError"
        val isStall = label == "stall" || label.startsWith("connect_timeout")
        val isFirstFrame = label == "first_frame"
        val isPrepared = label == "onPrepared"
        // Error, stall, connect_timeout*, first_frame and onPrepared labels are always dumped.
        // Other labels are dumped only when verbose logging is on.
        val shouldDump = isVerboseLogEnabled(context) || isStall || isError || isFirstFrame || isPrepared
        if (!shouldDump) return
        val builder = StringBuilder()
        builder.append("DUMP label=").append(label).append(" phase=").append(phase.get())
        // Each of the three sections has its own runCatching, so a failure while reading media
        // info does not stop the state or track sections.
        runCatching {
            val info = player.mediaInfo
            if (info != null) {
                builder.append(" player=").append(info.mMediaPlayerName.orEmpty())
                builder.append(" vDec=").append(quoteValue(info.mVideoDecoder.orEmpty()))
                builder.append(" vImpl=").append(quoteValue(info.mVideoDecoderImpl.orEmpty()))
                builder.append(" aDec=").append(quoteValue(info.mAudioDecoder.orEmpty()))
                builder.append(" aImpl=").append(quoteValue(info.mAudioDecoderImpl.orEmpty()))
            }
        }
        appendPlayerState(builder, player)
        runCatching {
            val tracks = player.trackInfo
            if (tracks != null) {
                builder.append(" tracks=").append(tracks.size)
                tracks.forEachIndexed { index, track ->
                    builder.append(" |#").append(index)
                    val trackType = track.trackType
                    builder.append(" type=").append(
                        when (trackType) {
                            1 -> "video"
                            2 -> "audio"
                            3 -> "timedtext"
                            4 -> "subtitle"
                            else -> "type$trackType"
                        }
                    )
                    builder.append(" lang=").append(track.language.orEmpty())
                    val format = track.format as? IjkMediaFormat
                    if (format != null) {
                        builder.append(" codec=").append(format.getString("ijk-codec-name-ui").orEmpty())
                        builder.append(" res=").append(format.getString("ijk-resolution-ui").orEmpty())
                        builder.append(" fps=").append(format.getString("ijk-frame-rate-ui").orEmpty())
                        builder.append(" br=").append(format.getString("ijk-bit-rate-ui").orEmpty())
                    }
                }
            }
        }
        // The dump reaches the file only when verbose logging is on. With verbose off, an onError
        // dump goes to logcat only.
        writeLog(builder.toString(), forceFile = isVerboseLogEnabled(context))
    }

    @JvmStatic
    fun writeLog(message: String, forceFile: Boolean) {
        val safeMessage = message.replace('\n', ' ')
        val truncated = safeMessage.take(MAX_LINE_CHARS)
        Log.w(TAG, truncated)
        if (forceFile) {
            FileLogUtil.appendLine("live_ijk.log", truncated)
        }
    }

    @JvmStatic
    fun isVerboseLogEnabled(context: Context): Boolean {
        val prefs = context.applicationContext.getSharedPreferences("settings", Context.MODE_PRIVATE)
        // When the setting has never been written, verbose logging defaults to on.
        return prefs.getBoolean("live_ijk_verbose_log", true)
    }

    @JvmStatic
    fun quoteValue(value: String): String {
        // Double quotes become single quotes and newlines become spaces, so the value stays one
        // quoted token.
        return "\"" + value.replace("\"", "'").replace("\n", " ") + "\""
    }

    @JvmStatic
    fun mediaErrorName(what: Int): String {
        return when (what) {
            1 -> "MEDIA_ERROR_UNKNOWN"
            100 -> "MEDIA_ERROR_SERVER_DIED"
            -10000 -> "MEDIA_ERROR_IJK_PLAYER"
            200 -> "NOT_VALID_FOR_PROGRESSIVE"
            -1004 -> "MEDIA_ERROR_IO"
            -1007 -> "MEDIA_ERROR_MALFORMED"
            -1010 -> "MEDIA_ERROR_UNSUPPORTED"
            -110 -> "MEDIA_ERROR_TIMED_OUT"
            else -> "ERROR_$what"
        }
    }

    @JvmStatic
    fun infoName(what: Int): String {
        return when (what) {
            1 -> "UNKNOWN"
            2 -> "STARTED_AS_NEXT"
            3 -> "VIDEO_RENDERING_START"
            700 -> "VIDEO_TRACK_LAGGING"
            701 -> "BUFFERING_START"
            702 -> "BUFFERING_END"
            703 -> "NETWORK_BANDWIDTH"
            800 -> "BAD_INTERLEAVING"
            801 -> "NOT_SEEKABLE"
            802 -> "METADATA_UPDATE"
            901 -> "UNSUPPORTED_SUBTITLE"
            902 -> "SUBTITLE_TIMED_OUT"
            10001 -> "VIDEO_ROTATION_CHANGED"
            10002 -> "AUDIO_RENDERING_START"
            10003 -> "AUDIO_DECODED_START"
            10004 -> "VIDEO_DECODED_START"
            10005 -> "OPEN_INPUT"
            10006 -> "FIND_STREAM_INFO"
            10007 -> "COMPONENT_OPEN"
            10008 -> "VIDEO_SEEK_RENDERING_START"
            10009 -> "AUDIO_SEEK_RENDERING_START"
            10100 -> "ACCURATE_SEEK_COMPLETE"
            else -> "INFO_$what"
        }
    }
}
