/*
 * Binds the live screen's layout for the live activity. inflate builds the view tree without a
 * parent. bind looks up sixteen child views by id and stops at the first one missing. The private
 * constructor stores the found views as public fields. The ids array and the casts in bind share
 * one order, so views[i] always belongs to ids[i]. The root itself must be a FrameLayout.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obtatro.app.R;
import com.obtatro.app.ui.live.ObtatroLiveIjkPlayerView;
import com.owen.tvrecyclerview.widget.TvRecyclerView;

/** View binding of activity_live (the live screen), written like a generated one. */
public final class ActivityLiveBinding implements ViewBinding {
    private final FrameLayout rootView;
    public final ObtatroLiveIjkPlayerView livePlayer;
    public final LinearLayout listsPanel;
    public final LinearLayout groupPanel;
    public final TvRecyclerView groupList;
    public final TvRecyclerView channelList;
    public final LinearLayout epgPanel;
    public final TvRecyclerView epgList;
    public final LinearLayout bottomOsd;
    public final TextView tvOsdChannel;
    public final TextView tvOsdCurrent;
    public final TextView tvOsdNext;
    public final TextView tvNotice;
    public final TextView netSpeedView;
    public final TextView tvChannelInput;
    public final TextView tvStatus;
    public final FrameLayout trackOverlay;

    private ActivityLiveBinding(FrameLayout rootView, ObtatroLiveIjkPlayerView livePlayer, LinearLayout listsPanel,
            LinearLayout groupPanel, TvRecyclerView groupList, TvRecyclerView channelList, LinearLayout epgPanel,
            TvRecyclerView epgList, LinearLayout bottomOsd, TextView tvOsdChannel, TextView tvOsdCurrent,
            TextView tvOsdNext, TextView tvNotice, TextView netSpeedView, TextView tvChannelInput, TextView tvStatus,
            FrameLayout trackOverlay) {
        this.rootView = rootView;
        this.livePlayer = livePlayer;
        this.listsPanel = listsPanel;
        this.groupPanel = groupPanel;
        this.groupList = groupList;
        this.channelList = channelList;
        this.epgPanel = epgPanel;
        this.epgList = epgList;
        this.bottomOsd = bottomOsd;
        this.tvOsdChannel = tvOsdChannel;
        this.tvOsdCurrent = tvOsdCurrent;
        this.tvOsdNext = tvOsdNext;
        this.tvNotice = tvNotice;
        this.netSpeedView = netSpeedView;
        this.tvChannelInput = tvChannelInput;
        this.tvStatus = tvStatus;
        this.trackOverlay = trackOverlay;
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    public static ActivityLiveBinding inflate(LayoutInflater inflater) {
        // The null parent leaves the root unattached and gives its layout_* attributes no parent
        // to resolve against; the caller attaches the returned root itself.
        return bind(inflater.inflate(R.layout.activity_live, null, false));
    }

    public static ActivityLiveBinding bind(View rootView) {
        // Adding or reordering a view means changing this array, the casts below and the
        // constructor together. Positions, not names, connect them.
        int[] ids = {R.id.livePlayer, R.id.listsPanel, R.id.groupPanel, R.id.groupList, R.id.channelList,
                R.id.epgPanel, R.id.epgList, R.id.bottomOsd, R.id.tvOsdChannel, R.id.tvOsdCurrent, R.id.tvOsdNext,
                R.id.tvNotice, R.id.netSpeedView, R.id.tvChannelInput, R.id.tvStatus, R.id.trackOverlay};
        View[] views = new View[ids.length];
        for (int i = 0; i < ids.length; i++) {
            // findChildViewById searches the root's descendants, so a view nested inside a panel
            // is still found.
            views[i] = ViewBindings.findChildViewById(rootView, ids[i]);
            if (views[i] == null) {
                // The message names the first missing id by its resource name. For example, a
                // layout without tvStatus fails here with that name rather than later on a null
                // field.
                throw new NullPointerException("Missing required view with ID: "
                        .concat(rootView.getResources().getResourceName(ids[i])));
            }
        }
        // Each cast throws ClassCastException if the layout gives an id to a view of another type,
        // for example tvNotice on an ImageView.
        return new ActivityLiveBinding((FrameLayout) rootView, (ObtatroLiveIjkPlayerView) views[0],
                (LinearLayout) views[1], (LinearLayout) views[2], (TvRecyclerView) views[3],
                (TvRecyclerView) views[4], (LinearLayout) views[5], (TvRecyclerView) views[6],
                (LinearLayout) views[7], (TextView) views[8], (TextView) views[9], (TextView) views[10],
                (TextView) views[11], (TextView) views[12], (TextView) views[13], (TextView) views[14],
                (FrameLayout) views[15]);
    }
}
