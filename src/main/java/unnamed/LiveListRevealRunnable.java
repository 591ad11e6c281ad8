package unnamed;

import com.obtatro.app.ui.live.LiveActivity;

public final class LiveListRevealRunnable implements Runnable {
    public final LiveActivity owner;

    public LiveListRevealRunnable(LiveActivity owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        LiveActivity activity = this.owner;
        androidx.recyclerview.widget.i groupList = activity.getBinding$app().groupList;
        androidx.recyclerview.widget.i channelList = activity.getBinding$app().channelList;
        boolean scrolling = (groupList.getScrollState() == 0 && channelList.getScrollState() == 0) ? false : true;
        boolean pending = groupList.O() || channelList.O();
        // retry until both lists have settled
        if (scrolling || pending) {
            activity.getHandler$app().postDelayed(this, 100L);
            return;
        }
        // Running fades are cancelled first, or they would overwrite the forced alpha of 1.
        activity.getBinding$app().groupPanel.animate().cancel();
        activity.getBinding$app().groupPanel.setAlpha(1.0f);
        activity.getBinding$app().channelList.animate().cancel();
        activity.getBinding$app().channelList.setAlpha(1.0f);
        activity.areListsVisible = true;
        activity.setListsFocusable(true);
        activity.resetListAutoHideTimer();
        // The pending callback runs at most once, after the lists are marked visible and
        // focusable.
        Callback0 function0 = activity.pendingShowListOnRevealed;
        if (function0 != null) {
            function0.invoke();
        }
        activity.pendingShowListOnRevealed = null;
    }
}
