/*
 * Shows the live screen's group panel and channel list only once both lists are idle and have no
 * pending adapter updates. Until then it posts itself again on the activity's handler every 100
 * ms. On reveal it cancels any running fade on the two views and makes them fully opaque. It then
 * marks the lists visible and focusable, restarts the auto-hide timer, and runs any callback that
 * was waiting for the reveal.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;

import com.obtatro.app.ui.live.LiveActivity;
import com.owen.tvrecyclerview.widget.TvRecyclerView;

import kotlin.jvm.functions.Function0;

public final class LiveListRevealRunnable implements Runnable {
    public final LiveActivity owner;

    public LiveListRevealRunnable(LiveActivity owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        LiveActivity activity = this.owner;
        TvRecyclerView groupList = activity.getBinding().groupList;
        TvRecyclerView channelList = activity.getBinding().channelList;
        boolean scrolling = (groupList.getScrollState() == RecyclerView.SCROLL_STATE_IDLE && channelList.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) ? false : true;
        boolean pending = groupList.hasPendingAdapterUpdates() || channelList.hasPendingAdapterUpdates();
        // retry until both lists have settled
        if (scrolling || pending) {
            activity.getHandler().postDelayed(this, 100L);
            return;
        }
        activity.getBinding().groupPanel.animate().cancel();
        activity.getBinding().groupPanel.setAlpha(1.0f);
        activity.getBinding().channelList.animate().cancel();
        activity.getBinding().channelList.setAlpha(1.0f);
        activity.areListsVisible = true;
        activity.setListsFocusable(true);
        activity.resetListAutoHideTimer();
        Function0<?> pendingCallback = activity.pendingShowListOnRevealed;
        if (pendingCallback != null) {
            pendingCallback.invoke();
        }
        // Cleared after the call, so a waiting callback runs at most once per reveal.
        activity.pendingShowListOnRevealed = null;
    }
}
