/*
 * Stand-in for TvRecyclerView's V7GridLayoutManager (com.owen.tvrecyclerview): the library can't be
 * had here (no registry serves it). It is androidx's GridLayoutManager under the library's name,
 * with the constructors the app calls (in code, and from a layout's app:layoutManager); it adds no
 * behaviour of its own.
 */
package com.owen.tvrecyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;

public class V7GridLayoutManager extends GridLayoutManager {
    public V7GridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public V7GridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
