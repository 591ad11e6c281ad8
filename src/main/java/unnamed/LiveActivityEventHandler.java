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
                LiveActivity liveActivity3 = this.activity;
                // Right is handled only when the channel list has rows. Otherwise it returns false
                // so the key is not consumed.
                if (direction == View.FOCUS_RIGHT) {
                    if (liveActivity3.getChannelAdapter().getItemCount() != 0) {
                        int categoryIndex = liveActivity3.getCategoryAdapter().selectedIndex;
                        int channelIndex = liveActivity3.getChannelAdapter().selectedIndex;
                        // A negative selected channel index (nothing selected) falls back to the
                        // first row.
                        liveActivity3.focusChannelPane(categoryIndex, channelIndex >= 0 ? channelIndex : 0);
                        handled = true;
                        return handled;
                    }
                }
                handled = false;
                return handled;
            case 3:
                LiveActivity liveActivity4 = this.activity;
                switch (direction) {
                    case View.FOCUS_LEFT:
                        if (liveActivity4.isEpgVisible) {
                            liveActivity4.hideEpgList();
                            handled = true;
                            return handled;
                        }
                        // Fallback chain for the focused category: selected index, then displayed
                        // index, then 0. For example, selected -1 and displayed 4 gives 4.
                        liveActivity4.focusCategoryPane(liveActivity4.getCategoryAdapter().selectedIndex >= 0 ? liveActivity4.getCategoryAdapter().selectedIndex : liveActivity4.getDisplayedCategoryIndex() >= 0 ? liveActivity4.getDisplayedCategoryIndex() : 0);
                        handled = true;
                        return handled;
                    case View.FOCUS_RIGHT:
                        // Right shows the channel's programmes and moves focus into them.
                        if (!liveActivity4.isEpgVisible) {
                            liveActivity4.showEpgList();
                        }
                        liveActivity4.focusEpgPane();
                        handled = true;
                        return handled;
                    default:
                        handled = false;
                        return handled;
                }
            default:
                LiveActivity liveActivity = this.activity;
                if (direction != View.FOCUS_LEFT) {
                    handled = false;
                } else {
                    // The EPG is hidden and the channel re-synced before focus moves, so the
                    // channel list is current when it takes focus.
                    liveActivity.hideEpgList();
                    int channelIndex = liveActivity.getChannelAdapter().selectedIndex;
                    // An out-of-range index is clamped to 0. Both -1 and an index equal to the
                    // item count become 0.
                    int row = (channelIndex < 0 || channelIndex >= liveActivity.getChannelAdapter().getItemCount()) ? 0 : channelIndex;
                    liveActivity.syncChannel(row, true);
                    liveActivity.getChannelTvRv().requestFocus();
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
                    LiveActivity liveActivity = this.activity;
                    // Clicking the category that is already selected only clears the channel
                    // selection. It does not reload the group.
                    if (position == liveActivity.getCategoryAdapter().selectedIndex) {
                        liveActivity.getCategoryAdapter().setSelectedIndex(position);
                        liveActivity.getChannelAdapter().setSelectedIndex(-1);
                    } else {
                        liveActivity.selectCategoryGroup(position);
                    }
                    // The auto-hide timer restarts only while the lists are visible.
                    if (liveActivity.areListsVisible) {
                        liveActivity.resetListAutoHideTimer();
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
        LiveActivity liveActivity = this.activity;
        switch (what) {
            case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                // -1 marks no prepare in flight. It is cleared once a frame has rendered.
                liveActivity.prepareInFlightSeq = -1L;
                String message = "seq=" + liveActivity.playRequestSeq.get() + " via=onInfo";
                DebugLogger.logEvent(liveActivity, "first_frame", message);
                return;
            case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                // The buffering state is mirrored in both the activity and the player and must be
                // kept in step.
                liveActivity.isPlaybackBuffering = true;
                liveActivity.getLiveIjkPlayer().setPlaybackBufferingFlag(true);
                return;
            case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                liveActivity.isPlaybackBuffering = false;
                liveActivity.getLiveIjkPlayer().setPlaybackBufferingFlag(false);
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
                    LiveActivity liveActivity = this.activity;
                    // Unlike a click, focus resets the auto-hide timer only when it lands on a
                    // different category.
                    boolean categoryChanged = position != liveActivity.getCategoryAdapter().selectedIndex;
                    if (categoryChanged) {
                        liveActivity.selectCategoryGroup(position);
                    } else {
                        liveActivity.getCategoryAdapter().setSelectedIndex(position);
                        liveActivity.getChannelAdapter().setSelectedIndex(-1);
                    }
                    if (liveActivity.areListsVisible && categoryChanged) {
                        liveActivity.resetListAutoHideTimer();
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
        LiveActivity liveActivity = this.activity;
        Channel currentChannel = liveActivity.getCurrentChannel();
        if (currentChannel != null) {
            String url = currentChannel.getUrl();
            // Playback is posted only for a non-null channel with a valid URL. It runs later on
            // the handler's thread, not inside this callback.
            if (liveActivity.isValidPlayUrl(url)) {
                liveActivity.getHandler().post(() -> liveActivity.loadMediaSource(url));
            }
        }
    }

    @Override
    public void toggleFullscreenControls() {
        LiveActivity liveActivity = this.activity;
        // Every tap restarts the idle-exit timer, whether it shows or hides the lists.
        liveActivity.resetLiveIdleExitTimer();
        if (liveActivity.areListsVisible) {
            liveActivity.hideListsAndShowFullscreen();
        } else {
            liveActivity.toggleLists();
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
        LiveActivity liveActivity = this.activity;
        // The guard makes onIjkFirstFrame fire once, and only while the player is actually
        // playing.
        if (!liveActivity.firstFrameRendered && liveActivity.getLiveIjkPlayer().isPlaying()) {
            liveActivity.onIjkFirstFrame();
        }
    }

    @Override
    public void restorePlayback() {
        this.activity.onIjkPrepared();
    }
}
