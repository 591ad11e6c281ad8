/*
 * TvRecyclerView listener for VodActivity's grid: it ignores selection events and on click opens
 * VodDetailActivity with the clicked item's id.
 */
package unnamed

import android.view.View
import com.obtatro.app.data.model.vod.VodContent
import com.obtatro.app.ui.vod.VodActivity
import com.obtatro.app.ui.vod.VodDetailActivity
import com.owen.tvrecyclerview.widget.TvRecyclerView

/** The item listener of the category list screen: a click opens the item's detail page. */
class VodContentItemListener(val owner: Any) : TvRecyclerView.OnItemListener {
    override fun onItemPreSelected(parent: TvRecyclerView?, itemView: View?, position: Int) {}

    override fun onItemSelected(parent: TvRecyclerView?, itemView: View?, position: Int) {}

    override fun onItemClick(parent: TvRecyclerView?, itemView: View?, position: Int) {
        // owner is typed Any; this cast throws ClassCastException unless it is a VodActivity.
        val activity = owner as VodActivity
        // When there is no item at this position, the click is ignored.
        val item: VodContent = activity.adapter.differ.currentList.getOrNull(position) ?: return
        // Only the item's id is passed to the detail page.
        VodDetailActivity.start(activity, item.id)
    }
}
