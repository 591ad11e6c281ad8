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
 * border keys, or an IjkPlayerController and IjkMediaPlayer for errors.
 */
public final class PlayerErrorListener implements IMediaPlayer.OnErrorListener, TvRecyclerView.OnInBorderKeyEventListener {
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
        IjkPlayerController playerCleaner = (IjkPlayerController) this.first;
        IjkMediaPlayer ijkMediaPlayer = (IjkMediaPlayer) this.second;
        Context context = playerCleaner.getContext();
        String str = playerCleaner.getSourceUrl();
        // Without a context, logging is skipped, but the view's listener is still told.
        if (context != null) {
            String mediaErrorName = DebugLogger.mediaErrorName(i);
            PlayerPhase playerPhase = PlayerPhase.ERROR;
            DebugLogger.setPhase(playerPhase, "" + mediaErrorName + " what=" + i + " extra=" + i2);
            DebugLogger.writeLog("ERROR " + DebugLogger.elapsedTag() + " " + DebugLogger.mediaErrorName(i) + " what=" + i + " extra=" + i2, true);
            StringBuilder sb = new StringBuilder("ERROR_DUMP what=" + i + " extra=" + i2);
            if (str != null && !str.trim().isEmpty()) {
                sb.append(" url=");
                // The URL is cut to 240 characters before quoting, keeping the dump line bounded.
                sb.append(DebugLogger.quoteValue(str.length() > 240 ? str.substring(0, 240) : str));
            }
            DebugLogger.appendPlayerState(sb, ijkMediaPlayer);
            DebugLogger.writeLog(sb.toString(), true);
            DebugLogger.dumpPlayerState(context, ijkMediaPlayer, "onError");
        }
        Frame holder = playerCleaner.getHolder();
        if (holder != null) {
            PlaybackTicker listener = ((ObtatroLiveIjkPlayerView) holder.getTarget()).getEventCallback();
            if (listener != null) {
                listener.onPlayerError(i, i2);
            }
        }
        // Always reports the error as handled, whatever the listener does.
        return true;
    }
}
