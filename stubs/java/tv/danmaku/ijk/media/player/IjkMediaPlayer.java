/*
 * Stand-in for ijkplayer's IjkMediaPlayer: ijkplayer can't be had here (no registry serves it).
 * A device stand-in: it fetches, decodes and draws nothing. It keeps the URL, headers, options,
 * display, speed, volume and track selection, keeps a position that advances with
 * SystemClock.uptimeMillis() (times the speed) while playing, and reports to its listeners on the
 * main looper:
 * - after prepareAsync: onVideoSizeChanged(1280, 720, 1, 1), then onPrepared; playback then starts
 *   by itself only when the player option "start-on-prepared" is not 0 (it is 1 until set);
 * - after the first start of each prepare: onInfo MEDIA_INFO_VIDEO_RENDERING_START, then
 *   MEDIA_INFO_AUDIO_RENDERING_START;
 * - for a source with a length: onCompletion when the position reaches the duration;
 * - for a URL it can't play: onError(1 MEDIA_ERROR_UNKNOWN, -1004 MEDIA_ERROR_IO) instead.
 * Its rules: a URL is playable when its scheme is http or https with a host, or file naming a file
 * that exists. A query parameter duration=<whole seconds above 0> gives the source that length;
 * without one the source is live (duration 0, the position grows, no completion); any other
 * duration value can't be played. The tracks are 0 video (h264 1280x720), 1 audio (aac) and 2
 * timed text; video and audio are selected at first. The player option "mediacodec" = 1 makes the
 * video decoder mediacodec (2), else avcodec (1). Network and cache figures are 0: nothing is read.
 * Buffering and timed text are never reported. A call in the wrong state is ignored, never thrown.
 */
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import tv.danmaku.ijk.media.player.misc.IjkMediaFormat;
import tv.danmaku.ijk.media.player.misc.IjkTrackInfo;

public final class IjkMediaPlayer implements IMediaPlayer {
    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_PLAYER = 4;

    private static final int IDLE = 0, INITIALIZED = 1, PREPARING = 2, PREPARED = 3, STARTED = 4,
            COMPLETED = 5, STOPPED = 6, ERROR = 7, END = 8;
    private static final int MEDIA_ERROR_UNKNOWN = 1, MEDIA_ERROR_IO = -1004;
    private static final int WIDTH = 1280, HEIGHT = 720;
    private static final IjkTrackInfo[] TRACKS = {
            new IjkTrackInfo(1, "und", format("h264", WIDTH + "x" + HEIGHT, "25", "2000 kb/s")),
            new IjkTrackInfo(2, "chi", format("aac", null, null, "128 kb/s")),
            new IjkTrackInfo(3, "chi", format("subrip", null, null, null)),
    };

    /**
     * Callbacks always run on the main looper in this stub. ijkplayer's IjkMediaPlayer, like
     * Android's MediaPlayer, posts them to the creating thread's looper when that thread has one.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable completionCheck = this::checkCompletion;
    private final Map<String, Object> options = new HashMap<>();
    /** Selected track index by track type (1 video, 2 audio, 3 timed text); -1 for none. */
    private final int[] selectedTracks = new int[4];
    private int state = IDLE;
    private String dataSource;
    private Map<String, String> headers;
    private SurfaceHolder display;
    private boolean screenOnWhilePlaying;
    private int audioStreamType;
    private float speed = 1f, leftVolume = 1f, rightVolume = 1f;
    /** Length in ms; 0 for a live source or before prepared. */
    private long duration;
    /** Position in ms at {@link #since} (uptime ms) while playing, or the held position otherwise. */
    private long position, since;
    private boolean renderingReported;

    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnBufferingUpdateListener onBufferingUpdateListener;
    private OnVideoSizeChangedListener onVideoSizeChangedListener;
    private OnErrorListener onErrorListener;
    private OnInfoListener onInfoListener;
    private OnTimedTextListener onTimedTextListener;

    /**
     * ijkplayer's constructor loads its native libraries and sets up a native player; this one
     * only marks every track type unselected.
     */
    public IjkMediaPlayer() {
        Arrays.fill(selectedTracks, -1);
    }

    public synchronized void setOption(int category, String name, long value) {
        options.put(category + ":" + name, value);
    }

    public synchronized void setOption(int category, String name, String value) {
        options.put(category + ":" + name, value);
    }

    public void setDataSource(Context context, Uri uri) {
        setDataSource(uri.toString(), null);
    }

    public synchronized void setDataSource(String path, Map<String, String> headers) {
        if (state != IDLE) return;
        dataSource = path;
        this.headers = headers;
        state = INITIALIZED;
    }

    public synchronized String getDataSource() {
        return dataSource;
    }

    public synchronized void setDisplay(SurfaceHolder holder) {
        display = holder;
        updateScreenOn();
    }

    public synchronized void setScreenOnWhilePlaying(boolean screenOn) {
        screenOnWhilePlaying = screenOn;
        updateScreenOn();
    }

    public synchronized void setAudioStreamType(int streamType) {
        audioStreamType = streamType;
    }

    public synchronized void setVolume(float leftVolume, float rightVolume) {
        this.leftVolume = leftVolume;
        this.rightVolume = rightVolume;
    }

    public synchronized void prepareAsync() {
        if (state != INITIALIZED && state != STOPPED) return;
        state = PREPARING;
        handler.post(this::finishPrepare);
    }

    private void finishPrepare() {
        long length;
        synchronized (this) {
            if (state != PREPARING) return;
            length = lengthOf(dataSource);
            state = length < 0 ? ERROR : PREPARED;
            if (length >= 0) {
                duration = length;
                position = clamp(position);
                selectedTracks[1] = 0;
                selectedTracks[2] = 1;
                renderingReported = false;
            }
        }
        if (length < 0) {
            if (onErrorListener != null) onErrorListener.onError(this, MEDIA_ERROR_UNKNOWN, MEDIA_ERROR_IO);
            return;
        }
        if (onVideoSizeChangedListener != null) onVideoSizeChangedListener.onVideoSizeChanged(this, WIDTH, HEIGHT, 1, 1);
        if (onPreparedListener != null) onPreparedListener.onPrepared(this);
        if (option(OPT_CATEGORY_PLAYER, "start-on-prepared", 1L) != 0L) start();
    }

    public void start() {
        boolean firstStart;
        synchronized (this) {
            if (state != PREPARED && state != COMPLETED) return;
            if (state == COMPLETED) position = 0L;
            state = STARTED;
            since = SystemClock.uptimeMillis();
            firstStart = !renderingReported;
            renderingReported = true;
            scheduleCompletion();
            updateScreenOn();
        }
        if (firstStart) handler.post(() -> {
            if (onInfoListener == null) return;
            onInfoListener.onInfo(this, MEDIA_INFO_VIDEO_RENDERING_START, 0);
            onInfoListener.onInfo(this, MEDIA_INFO_AUDIO_RENDERING_START, 0);
        });
    }

    public synchronized void pause() {
        if (state != STARTED) return;
        position = currentPosition();
        state = PREPARED;
        handler.removeCallbacks(completionCheck);
        updateScreenOn();
    }

    public synchronized void seekTo(long msec) {
        if (state == IDLE || state == ERROR || state == END) return;
        position = clamp(msec);
        since = SystemClock.uptimeMillis();
        if (state == COMPLETED) state = PREPARED;
        scheduleCompletion();
    }

    public synchronized void setSpeed(float speed) {
        position = currentPosition();
        since = SystemClock.uptimeMillis();
        this.speed = speed;
        scheduleCompletion();
    }

    public synchronized long getCurrentPosition() {
        return currentPosition();
    }

    public synchronized long getDuration() {
        return duration;
    }

    public synchronized boolean isPlaying() {
        return state == STARTED && (duration == 0L || currentPosition() < duration);
    }

    public synchronized void stop() {
        if (state < PREPARING || state > COMPLETED) return;
        handler.removeCallbacksAndMessages(null);
        state = STOPPED;
        position = 0L;
        duration = 0L;
        Arrays.fill(selectedTracks, -1);
        updateScreenOn();
    }

    public synchronized void reset() {
        if (state == END) return;
        handler.removeCallbacksAndMessages(null);
        state = IDLE;
        dataSource = null;
        headers = null;
        options.clear();
        speed = leftVolume = rightVolume = 1f;
        position = duration = 0L;
        Arrays.fill(selectedTracks, -1);
        updateScreenOn();
    }

    public synchronized void release() {
        reset();
        state = END;
        display = null;
        onPreparedListener = null;
        onCompletionListener = null;
        onBufferingUpdateListener = null;
        onVideoSizeChangedListener = null;
        onErrorListener = null;
        onInfoListener = null;
        onTimedTextListener = null;
    }

    public synchronized int getVideoWidth() {
        return prepared() ? WIDTH : 0;
    }

    public synchronized int getVideoHeight() {
        return prepared() ? HEIGHT : 0;
    }

    /** 1 avcodec, 2 mediacodec; 0 before prepared. */
    public synchronized int getVideoDecoder() {
        if (!prepared()) return 0;
        return option(OPT_CATEGORY_PLAYER, "mediacodec", 0L) != 0L ? 2 : 1;
    }

    public synchronized MediaInfo getMediaInfo() {
        if (!prepared()) return null;
        MediaInfo info = new MediaInfo();
        info.mMediaPlayerName = "ijkplayer";
        info.mVideoDecoder = getVideoDecoder() == 2 ? "mediacodec" : "avcodec";
        info.mVideoDecoderImpl = "h264";
        info.mAudioDecoder = "avcodec";
        info.mAudioDecoderImpl = "aac";
        return info;
    }

    public synchronized IjkTrackInfo[] getTrackInfo() {
        return prepared() ? TRACKS.clone() : null;
    }

    public synchronized void selectTrack(int track) {
        if (prepared() && track >= 0 && track < TRACKS.length) selectedTracks[TRACKS[track].getTrackType()] = track;
    }

    public synchronized void deselectTrack(int track) {
        if (!prepared() || track < 0 || track >= TRACKS.length) return;
        int type = TRACKS[track].getTrackType();
        if (selectedTracks[type] == track) selectedTracks[type] = -1;
    }

    public synchronized int getSelectedTrack(int trackType) {
        return prepared() && trackType >= 0 && trackType < selectedTracks.length ? selectedTracks[trackType] : -1;
    }

    public long getTcpSpeed() {
        return 0L;
    }

    public long getBitRate() {
        return 0L;
    }

    public long getFileSize() {
        return 0L;
    }

    public long getVideoCachedDuration() {
        return 0L;
    }

    public long getAudioCachedDuration() {
        return 0L;
    }

    public long getVideoCachedPackets() {
        return 0L;
    }

    public long getAudioCachedPackets() {
        return 0L;
    }

    public long getTrafficStatisticByteCount() {
        return 0L;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        onBufferingUpdateListener = listener;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        onVideoSizeChangedListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }

    public void setOnTimedTextListener(OnTimedTextListener listener) {
        onTimedTextListener = listener;
    }

    private boolean prepared() {
        return state == PREPARED || state == STARTED || state == COMPLETED;
    }

    private long currentPosition() {
        long at = position;
        if (state == STARTED) at += (long) ((SystemClock.uptimeMillis() - since) * speed);
        return duration > 0L ? Math.min(at, duration) : at;
    }

    private long clamp(long msec) {
        long at = Math.max(0L, msec);
        return duration > 0L ? Math.min(at, duration) : at;
    }

    private void scheduleCompletion() {
        handler.removeCallbacks(completionCheck);
        if (state == STARTED && duration > 0L && speed > 0f) {
            handler.postDelayed(completionCheck, (long) Math.ceil((duration - currentPosition()) / speed));
        }
    }

    private void checkCompletion() {
        synchronized (this) {
            if (state != STARTED || duration == 0L) return;
            if (currentPosition() < duration) {
                scheduleCompletion();
                return;
            }
            position = duration;
            state = COMPLETED;
            updateScreenOn();
        }
        if (onCompletionListener != null) onCompletionListener.onCompletion(this);
    }

    private void updateScreenOn() {
        if (display != null) display.setKeepScreenOn(screenOnWhilePlaying && state == STARTED);
    }

    private long option(int category, String name, long unset) {
        Object value = options.get(category + ":" + name);
        if (value == null) return unset;
        try {
            return Long.parseLong(value.toString());
        } catch (NumberFormatException e) {
            return unset;
        }
    }

    /** Length in ms of a playable URL (0 when live), or -1 when it can't be played. */
    private static long lengthOf(String url) {
        if (TextUtils.isEmpty(url)) return -1L;
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        boolean playable = "http".equals(scheme) || "https".equals(scheme)
                ? !TextUtils.isEmpty(uri.getHost())
                : "file".equals(scheme) && uri.getPath() != null && new File(uri.getPath()).isFile();
        if (!playable) return -1L;
        String seconds = uri.getQueryParameter("duration");
        if (seconds == null) return 0L;
        try {
            long length = Long.parseLong(seconds);
            return length > 0L ? length * 1000L : -1L;
        } catch (NumberFormatException e) {
            return -1L;
        }
    }

    private static IjkMediaFormat format(String codec, String resolution, String frameRate, String bitRate) {
        Map<String, String> values = new HashMap<>();
        values.put("ijk-codec-name-ui", codec);
        if (resolution != null) values.put("ijk-resolution-ui", resolution);
        if (frameRate != null) values.put("ijk-frame-rate-ui", frameRate);
        if (bitRate != null) values.put("ijk-bit-rate-ui", bitRate);
        return new IjkMediaFormat(values);
    }
}
