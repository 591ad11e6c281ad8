package unnamed

import android.view.View
import com.obtatro.app.data.model.vod.Episode
import com.obtatro.app.ui.vod.VodDetailActivity
import com.owen.tvrecyclerview.widget.TvRecyclerView

/**
 * Focus and click callbacks for TV list items, selected by variant: 0 the wall's category list,
 * 1 the wall's poster grid, 2 the episode selector.
 */
class TvItemListener(
    private val variant: Int,
    private val payload: Any,
    private val owner: Any
) : TvRecyclerView.OnItemListener {
    override fun onItemSelected(parent: TvRecyclerView?, itemView: View?, position: Int) {
        when (variant) {
            1 -> {
                itemView ?: return
                // A pivot at (0,0) is moved to the centre so the view grows evenly. A 200x100 view
                // gets (100, 50).
                if (itemView.pivotX == 0f && itemView.pivotY == 0f) {
                    itemView.pivotX = itemView.width / 2f
                    itemView.pivotY = itemView.height / 2f
                }
                // This is a 5% zoom over 300 ms. onItemFocusLost scales back to 1.0 with the same
                // duration.
                itemView.animate()
                    ?.scaleX(1.05f)
                    ?.scaleY(1.05f)
                    ?.setDuration(300)
                    ?.start()
            }
            0 -> {
                val fragment = payload as VodCategoryFragment
                val adapter = fragment.filterAdapter
                val item = adapter.currentList.getOrNull(position) ?: return
                val selectedTag = item.id
                if (position < 0 || position >= adapter.getItemCount()) return
                if (DeviceTypes.isTablet(fragment.requireContext())) {
                    // The first focus after filtersReady is set only moves the selection and
                    // clears the flag, without firing onFilterSelected.
                    if (fragment.filtersReady) {
                        fragment.filtersReady = false
                        adapter.setSelectedIndex(position)
                        return
                    }
                    // Refocusing the already selected tag at the same position is ignored, so
                    // onFilterSelected fires only on a change.
                    if (fragment.selectedTag == selectedTag && adapter.selectedIndex == position) {
                        return
                    }
                    fragment.selectedTag = selectedTag
                    adapter.setSelectedIndex(position)
                    fragment.onFilterSelected?.invoke(item)
                } else {
                    // Off tablets, focus only moves the highlight. onFilterSelected fires on click.
                    adapter.setSelectedIndex(position)
                }
            }
            else -> Unit
        }
    }

    override fun onItemPreSelected(parent: TvRecyclerView?, view: View, position: Int) {
        when (variant) {
            1 -> view.animate()
                ?.scaleX(1.0f)
                ?.scaleY(1.0f)
                ?.setDuration(300)
                ?.start()
        }
    }

    override fun onItemClick(parent: TvRecyclerView?, itemView: View?, position: Int) {
        when (variant) {
            0 -> {
                val fragment = payload as VodCategoryFragment
                val adapter = fragment.filterAdapter
                val item = adapter.currentList.getOrNull(position)
                if (position < 0 || position >= adapter.getItemCount() || item == null) return
                adapter.setSelectedIndex(position)
                fragment.selectedTag = item.id
                // Keeps the selection in range and scrolls to it once the list has settled.
                fragment.binding?.let { (owner as TvRecyclerView).post(PendingRunnable(12, fragment, it)) }
                fragment.onFilterSelected?.invoke(item)
            }
            1 -> {
                val movieAdapter = payload as MovieAdapter
                val item = movieAdapter.getItems().getOrNull(position)
                // Positions outside the adapter's items are ignored.
                if (item == null) return
                val fragment = owner as MovieWallFragment
                VodDetailActivity.start(fragment.requireContext(), item.id)
            }
            else -> {
                val episodes = payload as List<Episode>
                // The position is checked against the list before indexing.
                if (position < 0 || position >= episodes.size || itemView == null) return
                ClickFeedback.perform(itemView)
                (owner as VodDetailActivity).playEpisode(episodes[position])
            }
        }
    }

    private fun resetViewState(view: View) = Unit

    private fun resetItemState(view: View) = Unit

    private fun handleItemAction(position: Int, itemView: View?) = Unit

}
