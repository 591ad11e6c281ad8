/*
 * Shows the stored favourite movies and series in a grid and opens the detail page for a clicked
 * item. onCreate inflates the binding, then setupViews sizes the grid, creates the adapter and
 * finally loads the list. That order means the adapter exists before loadAllFavorites submits to
 * it. Loading runs in lifecycleScope and switches between the empty view and the list.
 */
package com.obtatro.app.ui.favorite

import android.os.Bundle
import android.view.View

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager

import com.obtatro.app.data.local.PreferencesManager
import com.obtatro.app.data.model.vod.VodContent
import com.obtatro.app.ui.vod.VodDetailActivity

import dagger.hilt.android.AndroidEntryPoint

import javax.inject.Inject

import kotlinx.coroutines.launch

import unnamed.BaseActivity
import unnamed.ContentType
import unnamed.DeviceTypes
import unnamed.FavoriteAdapter
import unnamed.FavoriteBinding

/**
 * 收藏页（影视）：独立布局 {@code activity_favorite.xml}。
 */
@AndroidEntryPoint
class FavoriteActivity : BaseActivity() {

    lateinit var binding: FavoriteBinding
    lateinit var favoriteAdapter: FavoriteAdapter

    @Inject
    lateinit var preferencesManager: PreferencesManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = FavoriteBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupViews()
    }

    private fun setupViews() {
        // The safe cast leaves the span count unchanged, rather than crashing, when the layout
        // manager is not a GridLayoutManager.
        val layoutManager = binding.rvFavorites.layoutManager as? GridLayoutManager
        layoutManager?.spanCount = DeviceTypes.columnCount(this)

        // Item clicks are handled through this adapter callback, because the TvRecyclerView item
        // listener set below has empty bodies.
        favoriteAdapter = FavoriteAdapter { content: VodContent ->
            lifecycleScope.launch {
                VodDetailActivity.start(this@FavoriteActivity, content)
            }
        }
        binding.rvFavorites.adapter = favoriteAdapter
        binding.rvFavorites.setOnItemListener(object : com.owen.tvrecyclerview.widget.TvRecyclerView.OnItemListener {
            override fun onItemPreSelected(parent: com.owen.tvrecyclerview.widget.TvRecyclerView?, itemView: View?, position: Int) {}
            override fun onItemSelected(parent: com.owen.tvrecyclerview.widget.TvRecyclerView?, itemView: View?, position: Int) {}
            override fun onItemClick(parent: com.owen.tvrecyclerview.widget.TvRecyclerView?, itemView: View?, position: Int) {}
        })

        loadAllFavorites()
    }

    fun loadAllFavorites() {
        lifecycleScope.launch {
            // The movies and series that the detail page stored; exactly one of the empty view
            // and the list shows.
            val list = preferencesManager.getFavoriteContents(ContentType.MOVIES) +
                preferencesManager.getFavoriteContents(ContentType.SERIES)
            binding.emptyView.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
            binding.rvFavorites.visibility = if (list.isEmpty()) View.GONE else View.VISIBLE
            // Movies come before series in the submitted list, since the two query results are
            // joined in that order.
            favoriteAdapter.submitList(list)
        }
    }
}
