/*
 * Stand-in for TvRecyclerView (com.owen.tvrecyclerview): the library can't be had here (no
 * registry serves it). A working RecyclerView with the TV additions the app calls:
 * - each item view, when attached, is made focusable (unless its adapter made it unfocusable), gets a
 *   click listener (unless it has one) and a focus listener (chained to its own): focus gain reports
 *   onItemSelected, focus loss onItemPreSelected, a click onItemClick;
 * - setSelection scrolls to a position and focuses its item (at once, or after the layout that
 *   shows it); an item that can't take focus is reported selected instead;
 * - a D-pad key that would move focus out of the list (no item that way, no scrolling left that
 *   way) goes to the border listener first; true consumes it;
 * - once the last laid-out item is within loadMoreBeforehandCount of the end, the load-more listener
 *   is asked while hasMoreData is true; when it answers true (a load is under way) it is not asked
 *   again until the item count changes or setHasMoreData is called;
 * - setSpacingWithMargins puts half of each spacing on every side of each item.
 * It has no focus memory, no centring of the selected item, no menu mode and no XML attributes.
 */
package com.owen.tvrecyclerview.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class TvRecyclerView extends RecyclerView {

    public interface OnItemListener {
        void onItemPreSelected(TvRecyclerView parent, View itemView, int position);

        void onItemSelected(TvRecyclerView parent, View itemView, int position);

        void onItemClick(TvRecyclerView parent, View itemView, int position);
    }

    public interface OnInBorderKeyEventListener {
        boolean onInBorderKeyEvent(int direction, View focused);
    }

    public interface OnLoadMoreListener {
        boolean onLoadMore();
    }

    private OnItemListener itemListener;
    private OnInBorderKeyEventListener borderListener;
    private OnLoadMoreListener loadMoreListener;
    private int loadMoreBeforehandCount;
    private boolean hasMoreData = true;
    /** Item count when onLoadMore last answered true; -1 when none. */
    private int loadMoreAskedAt = -1;
    private int pendingSelection = NO_POSITION;
    private ItemDecoration spacing;

    private final OnClickListener itemClick = view -> {
        int position = getChildAdapterPosition(view);
        if (itemListener != null && position != NO_POSITION) itemListener.onItemClick(this, view, position);
    };

    public TvRecyclerView(Context context) {
        super(context);
        init();
    }

    public TvRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TvRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        addOnChildAttachStateChangeListener(new OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(@NonNull View view) {
                if (view.getFocusable() == FOCUSABLE_AUTO) view.setFocusable(true);
                if (!view.hasOnClickListeners()) view.setOnClickListener(itemClick);
                OnFocusChangeListener own = view.getOnFocusChangeListener();
                if (!(own instanceof ItemFocus)) view.setOnFocusChangeListener(new ItemFocus(own));
            }

            @Override
            public void onChildViewDetachedFromWindow(@NonNull View view) {
            }
        });
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                checkLoadMore();
            }
        });
    }

    public void setOnItemListener(OnItemListener listener) {
        itemListener = listener;
    }

    public void setOnInBorderKeyEventListener(OnInBorderKeyEventListener listener) {
        borderListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setLoadMoreBeforehandCount(int count) {
        loadMoreBeforehandCount = count;
    }

    public void setHasMoreData(boolean hasMoreData) {
        this.hasMoreData = hasMoreData;
        loadMoreAskedAt = -1;
    }

    public void setSpacingWithMargins(int verticalSpacing, int horizontalSpacing) {
        if (spacing != null) removeItemDecoration(spacing);
        int top = verticalSpacing / 2, left = horizontalSpacing / 2;
        int bottom = verticalSpacing - top, right = horizontalSpacing - left;
        spacing = new ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull State state) {
                outRect.set(left, top, right, bottom);
            }
        };
        addItemDecoration(spacing);
    }

    public void setSelection(int position) {
        pendingSelection = position;
        scrollToPosition(position);
        applySelection();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        applySelection();
    }

    private void applySelection() {
        if (pendingSelection == NO_POSITION) return;
        ViewHolder holder = findViewHolderForAdapterPosition(pendingSelection);
        if (holder == null) return;
        int position = pendingSelection;
        pendingSelection = NO_POSITION;
        if (!holder.itemView.requestFocus() && itemListener != null) {
            itemListener.onItemSelected(this, holder.itemView, position);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int direction = event.getAction() == KeyEvent.ACTION_DOWN ? direction(event.getKeyCode()) : 0;
        if (direction != 0 && borderListener != null) {
            View focused = findFocus();
            if (focused != null && focused != this
                    && FocusFinder.getInstance().findNextFocus(this, focused, direction) == null
                    && !canScroll(direction)
                    && borderListener.onInBorderKeyEvent(direction, focused)) {
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    private static int direction(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                return FOCUS_LEFT;
            case KeyEvent.KEYCODE_DPAD_UP:
                return FOCUS_UP;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                return FOCUS_RIGHT;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                return FOCUS_DOWN;
            default:
                return 0;
        }
    }

    private boolean canScroll(int direction) {
        switch (direction) {
            case FOCUS_LEFT:
                return canScrollHorizontally(-1);
            case FOCUS_RIGHT:
                return canScrollHorizontally(1);
            case FOCUS_UP:
                return canScrollVertically(-1);
            default:
                return canScrollVertically(1);
        }
    }

    private void checkLoadMore() {
        Adapter<?> adapter = getAdapter();
        if (loadMoreListener == null || !hasMoreData || adapter == null) return;
        int count = adapter.getItemCount();
        int last = NO_POSITION;
        for (int i = 0; i < getChildCount(); i++) {
            last = Math.max(last, getChildAdapterPosition(getChildAt(i)));
        }
        if (last == NO_POSITION || count == loadMoreAskedAt || last < count - 1 - loadMoreBeforehandCount) return;
        if (loadMoreListener.onLoadMore()) loadMoreAskedAt = count;
    }

    /** Reports an item's focus to the item listener, after the item's own focus listener. */
    private final class ItemFocus implements OnFocusChangeListener {
        private final OnFocusChangeListener own;

        ItemFocus(OnFocusChangeListener own) {
            this.own = own;
        }

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (own != null) own.onFocusChange(view, hasFocus);
            int position = getChildAdapterPosition(view);
            if (itemListener == null || position == NO_POSITION) return;
            if (hasFocus) {
                itemListener.onItemSelected(TvRecyclerView.this, view, position);
            } else {
                itemListener.onItemPreSelected(TvRecyclerView.this, view, position);
            }
        }
    }
}
