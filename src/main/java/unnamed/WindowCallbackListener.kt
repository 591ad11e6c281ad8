package unnamed

import android.view.View
import com.owen.tvrecyclerview.widget.TvRecyclerView

/** The item listener of the category list screen: a click opens the item's detail page. */
class WindowCallbackListener(val owner: Any) : TvRecyclerView.OnItemListener {
    override fun onItemPreSelected(parent: TvRecyclerView?, itemView: View?, position: Int) {}

    override fun onItemSelected(parent: TvRecyclerView?, itemView: View?, position: Int) {}

    override fun onItemClick(parent: TvRecyclerView?, itemView: View?, position: Int) {
        if (itemView != null) DelegatingHelper(delegate = owner).onItemClick(position, itemView)
    }
}
