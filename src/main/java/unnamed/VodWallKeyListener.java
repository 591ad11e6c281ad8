/*
 * Handles D-pad keys at the edges of the movie wall grid, and its paging. Left hands focus to the
 * host's category list. Down at the bottom asks the fragment's view model for the next page, and
 * scrolling near the end does the same through onLoadMore.
 */
package unnamed;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.obtatro.app.ui.vod.VodWallActivity;
import com.owen.tvrecyclerview.widget.TvRecyclerView;

public final class VodWallKeyListener implements TvRecyclerView.OnInBorderKeyEventListener, TvRecyclerView.OnLoadMoreListener {

    public final MovieWallFragment fragment;

    public final TvRecyclerView recyclerView;

    public VodWallKeyListener(MovieWallFragment fragment, TvRecyclerView recyclerView) {
        this.fragment = fragment;
        this.recyclerView = recyclerView;
    }

    @Override
    public boolean onInBorderKeyEvent(int direction, View itemView) {
        if (direction == View.FOCUS_LEFT) {
            FragmentActivity host = this.fragment.getActivity();
            // If the host is not a VodWallActivity, left is not handled and false is returned.
            VodWallActivity activity = host instanceof VodWallActivity ? (VodWallActivity) host : null;
            return activity != null && activity.requestFocusToCategories();
        }
        if (direction != View.FOCUS_DOWN) {
            return false;
        }
        // Down is consumed either way. It loads the next page when one can be loaded, and
        // otherwise tells the grid that no more data exists.
        if (this.fragment.getViewModel().canLoadMore()) {
            this.fragment.getViewModel().loadMore();
            return true;
        }
        this.recyclerView.setHasMoreData(false);
        return true;
    }

    /** Asks for the next page near the end of the grid; false while none can be loaded. */
    @Override
    public boolean onLoadMore() {
        if (!this.fragment.getViewModel().canLoadMore()) {
            return false;
        }
        this.fragment.getViewModel().loadMore();
        return true;
    }
}
