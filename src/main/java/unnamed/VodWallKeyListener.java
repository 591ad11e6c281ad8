package unnamed;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.obtatro.app.ui.vod.VodWallActivity;
import com.owen.tvrecyclerview.widget.TvRecyclerView;

public final class VodWallKeyListener implements BorderFocusListener, BorderFocusHandler {

    public final VodWallFragment fragment;

    public final TvRecyclerView recyclerView;

    public VodWallKeyListener(VodWallFragment fragment, TvRecyclerView recyclerView) {
        this.fragment = fragment;
        this.recyclerView = recyclerView;
    }

    @Override
    public boolean onBorderFocus(int keyCode, View itemView) {
        if (keyCode == 17) {
            FragmentActivity host = this.fragment.c();
            VodWallActivity activity = host instanceof VodWallActivity ? (VodWallActivity) host : null;
            return activity != null && activity.requestFocusToCategories();
        }
        if (keyCode != 130) {
            return false;
        }
        if (this.fragment.getViewModel().canLoadMore()) {
            this.fragment.getViewModel().loadMore();
            return true;
        }
        this.recyclerView.setHasMoreData(false);
        return true;
    }
}
