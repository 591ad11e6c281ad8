/*
 * Stand-in for TvRecyclerView's V7LinearLayoutManager (com.owen.tvrecyclerview): the library can't
 * be had here (no registry serves it). It is androidx's LinearLayoutManager (vertical) under the
 * library's name, with the no-argument constructor the app calls (LinearLayoutManager does not use
 * its context); it adds no behaviour of its own.
 */
package com.owen.tvrecyclerview.widget;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

public class V7LinearLayoutManager extends LinearLayoutManager {
    public V7LinearLayoutManager() {
        super((Context) null);
    }
}
