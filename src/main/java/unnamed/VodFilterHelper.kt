/*
 * Connects the three tag rows of the wall's filter bar to VodWallViewModel. The public setups
 * differ only in which slot of the (type, region, year) triple a click replaces. Each reads the
 * current triple, swaps in its own tag and writes all three back, so the other two choices
 * survive. The shared setup owns the adapter and the click path.
 */
package unnamed

import android.view.View
import com.obtatro.app.ui.vod.VodWallViewModel
import com.owen.tvrecyclerview.widget.TvRecyclerView

/**
 * Wires a row of the filter bar: choosing a tag sets that part of the view model's filter
 * selection ("全部" clears it), highlights the tag and applies the filters.
 */
object VodFilterHelper {
    fun setupTypeTags(rv: TvRecyclerView, adapter: TagAdapter, vm: VodWallViewModel, onApply: () -> Unit) =
        setup(rv, adapter, onApply) { tag -> val (_, region, year) = vm.getSelectedFilter(); vm.setSelectedFilter(tag, region, year) }

    fun setupRegionTags(rv: TvRecyclerView, adapter: TagAdapter, vm: VodWallViewModel, onApply: () -> Unit) =
        setup(rv, adapter, onApply) { tag -> val (type, _, year) = vm.getSelectedFilter(); vm.setSelectedFilter(type, tag, year) }

    fun setupYearTags(rv: TvRecyclerView, adapter: TagAdapter, vm: VodWallViewModel, onApply: () -> Unit) =
        setup(rv, adapter, onApply) { tag -> val (type, region, _) = vm.getSelectedFilter(); vm.setSelectedFilter(type, region, tag) }

    private fun setup(rv: TvRecyclerView, adapter: TagAdapter, onApply: () -> Unit, select: (String?) -> Unit) {
        rv.adapter = adapter
        rv.setOnItemListener(object : TvRecyclerView.OnItemListener {
            // Focus moving across the tags does nothing; only a click changes the filter.
            override fun onItemPreSelected(parent: TvRecyclerView?, itemView: View?, position: Int) {}

            override fun onItemSelected(parent: TvRecyclerView?, itemView: View?, position: Int) {}

            override fun onItemClick(parent: TvRecyclerView?, itemView: View?, position: Int) {
                // A click at a position that has no item returns before anything changes.
                val tag = adapter.items.getOrNull(position) ?: return
                select(tag.takeIf { it != "全部" })
                adapter.setSelectedPosition(position)
                // onApply comes last, after the view model holds the new triple and the highlight
                // has moved.
                onApply()
            }
        })
    }
}
