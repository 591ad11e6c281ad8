/*
 * Routes two unrelated callbacks through one object. Border key events from a TvRecyclerView go to
 * MainActivity's static handler. IJK player errors are logged and then forwarded. On an error it
 * sets the ERROR phase, writes a log line, writes a dump line with the source URL and player
 * state, and saves a fuller state dump before telling the player view's event callback.
 */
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
    /**
     * Each method casts first and second to the pair its callback expects, so an instance built
     * for the other role throws ClassCastException.
     */
    public final Object first;
    public final Object second;

    public PlayerErrorListener(Object first, Object second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean onInBorderKeyEvent(int direction, View view) {
        return MainActivity.handleRecyclerBorderKey((TvRecyclerView) this.first, (MainActivity) this.second, direction, view);
    }

    @Override // tv.danmaku.ijk.media.player.IMediaPlayer.OnErrorListener
    public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
        IjkPlayerController controller = (IjkPlayerController) this.first;
        IjkMediaPlayer ijkMediaPlayer = (IjkMediaPlayer) this.second;
        Context context = controller.getContext();
        String url = controller.getSourceUrl();
        // Logging needs a context; without one, the error is still forwarded to the view callback
        // below.
        if (context != null) {
            String mediaErrorName = DebugLogger.mediaErrorName(what);
            DebugLogger.setPhase(PlayerPhase.ERROR, "" + mediaErrorName + " what=" + what + " extra=" + extra);
            DebugLogger.writeLog("ERROR " + DebugLogger.elapsedTag() + " " + DebugLogger.mediaErrorName(what) + " what=" + what + " extra=" + extra, true);
            StringBuilder sb = new StringBuilder("ERROR_DUMP what=" + what + " extra=" + extra);
            if (url != null && !url.trim().isEmpty()) {
                sb.append(" url=");
                // URLs longer than 240 characters are cut before quoting, so a 300-character URL
                // logs only its first 240.
                sb.append(DebugLogger.quoteValue(url.length() > 240 ? url.substring(0, 240) : url));
            }
            DebugLogger.appendPlayerState(sb, ijkMediaPlayer);
            DebugLogger.writeLog(sb.toString(), true);
            DebugLogger.dumpPlayerState(context, ijkMediaPlayer, "onError");
        }
        Frame holder = controller.getHolder();
        if (holder != null) {
            // The holder's target is cast to ObtatroLiveIjkPlayerView, so a holder with any other
            // target type throws here.
            PlayerViewListener listener = ((ObtatroLiveIjkPlayerView) holder.getTarget()).getEventCallback();
            if (listener != null) {
                listener.onPlayerError(what, extra);
            }
        }
        // Always reports the error as handled, even when no holder or listener was found.
        return true;
    }
}
