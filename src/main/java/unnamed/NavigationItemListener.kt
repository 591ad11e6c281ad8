/*
 * Adapts TvRecyclerView's three item callbacks to two: selection becomes focus, click stays click
 * and pre-selection is ignored. An implementer only writes onItemClicked and onItemFocused.
 */
package unnamed

import android.view.View
import com.owen.tvrecyclerview.widget.TvRecyclerView

/**
 * Item callbacks of a card list (the main navigation, the favourites) in the form TaggedDelegate
 * implements them: TvRecyclerView's item selection is the focus, its item click the click.
 */
interface NavigationItemListener : TvRecyclerView.OnItemListener {
    fun onItemClicked(position: Int, view: View?)

    fun onItemFocused(position: Int, view: View?)

    override fun onItemPreSelected(parent: TvRecyclerView, itemView: View, position: Int) {
    }

    override fun onItemSelected(parent: TvRecyclerView, itemView: View, position: Int) {
        onItemFocused(position, itemView)
    }

    override fun onItemClick(parent: TvRecyclerView, itemView: View, position: Int) {
        onItemClicked(position, itemView)
    }
}
