/*
 * Turns player-view events and list callbacks into calls on a LiveActivity, reading and writing
 * that activity's public fields such as areListsVisible, isEpgVisible, isPlaybackBuffering and
 * prepareInFlightSeq. Border keys move focus between the category list, the channel list and the
 * programme list, and they open or close the programme list on the way. Clicks and selections
 * update which category is selected and keep the lists' auto-hide timer running. Player callbacks
 * track buffering and the first frame, reload the current channel when playback ends and pass
 * errors and preparation on to the activity.
 */
package unnamed;

import android.view.View;

import com.obtatro.app.data.model.live.Channel;
import com.obtatro.app.ui.live.LiveActivity;
import com.owen.tvrecyclerview.widget.TvRecyclerView;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * One handler for several listener roles: the player view's events, the lists' items and their
 * border keys. kind chooses the behaviour of onInBorderKeyEvent, onItemClick and onItemSelected,
 * and the other callbacks ignore it.
 */
public final class LiveActivityEventHandler implements PlayerViewListener, TvRecyclerView.OnItemListener,
        TvRecyclerView.OnInBorderKeyEventListener {
    /**
     * Values 1, 2 and 3 each have their own branches. Any other value uses the default branches,
     * which for border keys means the handling for the programme list.
     */
    public final int kind;
    public final LiveActivity activity;

    public LiveActivityEventHandler(LiveActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    private final void bindView(View channelMetaRow) {
    }

    private final void releaseView(View channelMetaRow) {
    }

    @Override
    public boolean onInBorderKeyEvent(int direction, View view) {
        boolean handled;
        switch (this.kind) {
            case 2:
                // This runs only when the channel list has items. With no channels the method
                // returns false, and the key is not consumed.
                if (direction == View.FOCUS_RIGHT) {
                    if (activity.getChannelAdapter().getItemCount() != 0) {
                        int categoryIndex = activity.getCategoryAdapter().selectedIndex;
                        int channelIndex = activity.getChannelAdapter().selectedIndex;
                        // A channel index of -1 means no channel is selected, so focus lands on
                        // row 0.
                        activity.focusChannelPane(categoryIndex, channelIndex >= 0 ? channelIndex : 0);
                        return true;
                    }
                }
                return false;
            case 3:
                switch (direction) {
                    case View.FOCUS_LEFT:
                        // While the programme list is showing, a left press only closes it and
                        // focus stays where it is. A second left press then reaches the category
                        // pane.
                        if (activity.isEpgVisible) {
                            activity.hideEpgList();
                            return true;
                        }
                        // The category row falls back in order. For example, a selected index of
                        // -1 with a displayed category of 4 focuses row 4, and if both are -1 it
                        // focuses row 0.
                        activity.focusCategoryPane(activity.getCategoryAdapter().selectedIndex >= 0 ? activity.getCategoryAdapter().selectedIndex : activity.getDisplayedCategoryIndex() >= 0 ? activity.getDisplayedCategoryIndex() : 0);
                        return true;
                    case View.FOCUS_RIGHT:
                        // Right shows the channel's programmes and moves focus into them.
                        if (!activity.isEpgVisible) {
                            activity.showEpgList();
                        }
                        activity.focusEpgPane();
                        return true;
                    default:
                        return false;
                }
            default:
                if (direction != View.FOCUS_LEFT) {
                    handled = false;
                } else {
                    activity.hideEpgList();
                    int channelIndex = activity.getChannelAdapter().selectedIndex;
                    // An index that is out of range is clamped to row 0. For example, a
                    // selectedIndex of 7 with 5 items syncs row 0.
                    int row = (channelIndex < 0 || channelIndex >= activity.getChannelAdapter().getItemCount()) ? 0 : channelIndex;
                    // The channel row is synced before focus is requested, so the channel list
                    // already shows that row when it takes focus.
                    activity.syncChannel(row, true);
                    activity.getChannelTvRv().requestFocus();
                    handled = true;
                }
                return handled;
        }
    }

    @Override
    public void onItemPreSelected(TvRecyclerView parent, View view, int position) {
    }

    @Override
    public void onItemClick(TvRecyclerView parent, View view, int position) {
        switch (this.kind) {
            case 1:
                if (position >= 0) {
                    // Clicking the category that is already selected does not reload it. The click
                    // sets the same index again and clears the channel selection to -1.
                    if (position == activity.getCategoryAdapter().selectedIndex) {
                        activity.getCategoryAdapter().setSelectedIndex(position);
                        activity.getChannelAdapter().setSelectedIndex(-1);
                    } else {
                        activity.selectCategoryGroup(position);
                    }
                    // After a click on a category, the auto-hide timer is reset whenever the lists
                    // are showing, even if the category did not change.
                    if (activity.areListsVisible) {
                        activity.resetListAutoHideTimer();
                        return;
                    }
                    return;
                }
                return;
            default:
                if (position >= 0 && this.activity.areListsVisible) {
                    this.activity.resetListAutoHideTimer();
                    return;
                }
                return;
        }
    }

    // 3: first video frame rendered, 701/702: buffering started/ended
    @Override
    public void onInfo(int what) {
        switch (what) {
            case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                // Setting -1 marks that no prepare is in flight any longer, and the log entry
                // records which play request reached its first frame.
                activity.prepareInFlightSeq = -1L;
                String message = "seq=" + activity.playRequestSeq.get() + " via=onInfo";
                DebugLogger.logEvent(activity, "first_frame", message);
                return;
            case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                // The buffering state is stored on both the activity and the player so the two
                // flags agree.
                activity.isPlaybackBuffering = true;
                activity.getLiveIjkPlayer().setPlaybackBufferingFlag(true);
                return;
            case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                activity.isPlaybackBuffering = false;
                activity.getLiveIjkPlayer().setPlaybackBufferingFlag(false);
                return;
            default:
                return;
        }
    }

    @Override
    public void onItemSelected(TvRecyclerView parent, View view, int position) {
        switch (this.kind) {
            case 1:
                if (position >= 0) {
                    boolean categoryChanged = position != activity.getCategoryAdapter().selectedIndex;
                    if (categoryChanged) {
                        activity.selectCategoryGroup(position);
                    } else {
                        activity.getCategoryAdapter().setSelectedIndex(position);
                        activity.getChannelAdapter().setSelectedIndex(-1);
                    }
                    // Unlike onItemClick, moving the selection resets the auto-hide timer only
                    // when the category actually changed.
                    if (activity.areListsVisible && categoryChanged) {
                        activity.resetListAutoHideTimer();
                        return;
                    }
                    return;
                }
                return;
            default:
                if (position >= 0 && this.activity.areListsVisible) {
                    this.activity.resetListAutoHideTimer();
                    return;
                }
                return;
        }
    }

    @Override
    public void onAudioRenderingStart() {
        this.activity.applyVolumeBoost();
    }

    @Override
    public void onPlaybackEnded() {
        Channel currentChannel = activity.getCurrentChannel();
        if (currentChannel != null) {
            String url = currentChannel.getUrl();
            // The reload is posted to the activity's handler, so it runs after this callback
            // returns. It happens only when there is a current channel whose URL passes
            // isValidPlayUrl.
            if (activity.isValidPlayUrl(url)) {
                activity.getHandler().post(() -> activity.loadMediaSource(url));
            }
        }
    }

    @Override
    public void toggleFullscreenControls() {
        // The idle-exit timer is reset before either branch, so any toggle counts as user
        // activity.
        activity.resetLiveIdleExitTimer();
        if (activity.areListsVisible) {
            activity.hideListsAndShowFullscreen();
        } else {
            activity.toggleLists();
        }
    }

    @Override
    public void onBufferingUpdate() {
    }

    @Override
    public void onPlayerError(int what, int extra) {
        this.activity.handleIjkPlayError(what, extra);
    }

    @Override
    public void updatePlayerView() {
        // A player that is already playing triggers onIjkFirstFrame, but only while
        // firstFrameRendered is still false.
        if (!activity.firstFrameRendered && activity.getLiveIjkPlayer().isPlaying()) {
            activity.onIjkFirstFrame();
        }
    }

    @Override
    public void restorePlayback() {
        this.activity.onIjkPrepared();
    }
}
