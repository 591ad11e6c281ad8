package unnamed;

import android.content.Context;
import android.view.View;

import com.obtatro.app.ui.live.ObtatroLiveIjkPlayerView;
import com.obtatro.app.ui.main.MainActivity;
import com.owen.tvrecyclerview.widget.TvRecyclerView;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * One class serves two callbacks: first and second must be a TvRecyclerView and MainActivity for
 * border keys, or a PlayerCleaner and IjkMediaPlayer for errors.
 */
public final class PlayerErrorListener implements IMediaPlayer.OnErrorListener, PlayerEventListener {
    public final Object first;
    public final Object second;

    public PlayerErrorListener(Object obj, Object obj2) {
        this.first = obj;
        this.second = obj2;
    }

    @Override
    public boolean onInBorderKeyEvent(int i, View view) {
        return MainActivity.handleRecyclerBorderKey((TvRecyclerView) this.first, (MainActivity) this.second, i, view);
    }

    @Override // tv.danmaku.ijk.media.player.IMediaPlayer.OnErrorListener
    public boolean onError(IMediaPlayer iMediaPlayer, int i, int i2) {
        PlayerCleaner playerCleaner = (PlayerCleaner) this.first;
        IjkMediaPlayer ijkMediaPlayer = (IjkMediaPlayer) this.second;
        LiveIjkLog liveIjkLog = LiveIjkLog.INSTANCE;
        Context context = playerCleaner.context;
        String str = playerCleaner.sourceUrl;
        liveIjkLog.getClass();
        // Without a context, logging is skipped, but the view's listener is still told.
        if (context != null) {
            String mediaErrorName = LiveIjkLog.mediaErrorName(i);
            PlayerPhase playerPhase = PlayerPhase.ERROR;
            LiveIjkLog.setPhase(playerPhase, "" + mediaErrorName + " what=" + i + " extra=" + i2);
            LiveIjkLog.writeLog("ERROR " + LiveIjkLog.elapsedTag() + " " + LiveIjkLog.mediaErrorName(i) + " what=" + i + " extra=" + i2, true);
            StringBuilder sb = new StringBuilder(HashUtils.formatDumpHeader(i, i2, "ERROR_DUMP what=", " extra="));
            if (str != null && !StringUtils.isBlank(str)) {
                sb.append(" url=");
                // The URL is cut to 240 characters before quoting, keeping the dump line bounded.
                sb.append(LiveIjkLog.quoteValue(StringTruncator.truncate(240, str)));
            }
            LiveIjkLog.appendPlayerState(sb, ijkMediaPlayer);
            LiveIjkLog.writeLog(sb.toString(), true);
            LiveIjkLog.dumpPlayerState(context, ijkMediaPlayer, "onError");
        }
        PlayerViewHolder holder = playerCleaner.holder;
        if (holder != null) {
            PlayerViewListener listener = ((ObtatroLiveIjkPlayerView) holder.view).touchListener;
            if (listener != null) {
                listener.onPlayerError(i, i2);
            }
        }
        // Always reports the error as handled, whatever the listener does.
        return true;
    }
}
