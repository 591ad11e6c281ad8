/*
 * Shows favourites through a ListAdapter, whose submitted lists are diffed on a background thread
 * so only changed cards rebind; clicks map back to the content by position.
 */
package unnamed

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.obtatro.app.R
import com.obtatro.app.data.model.vod.VodContent

/** The favourites grid: one card per content, showing its name; a click opens it. */
class FavoriteAdapter(
    private val onClick: (VodContent) -> Unit
) : ListAdapter<VodContent, FavoriteAdapter.Holder>(Diff) {

    class Holder(val title: TextView) : RecyclerView.ViewHolder(title)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val holder = Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_favorite, parent, false) as TextView)
        holder.title.setOnClickListener {
            // currentList is read at click time; getOrNull drops clicks from a holder with no
            // position (-1) or from one past the end of a shrunk list.
            currentList.getOrNull(holder.bindingAdapterPosition)?.let(onClick)
        }
        return holder
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.title.text = getItem(position).name
    }

    private object Diff : DiffUtil.ItemCallback<VodContent>() {
        /**
         * Matching ids mark the same card; the == check in areContentsTheSame then decides whether
         * it must be rebound.
         */
        override fun areItemsTheSame(oldItem: VodContent, newItem: VodContent): Boolean = oldItem.id == newItem.id
        override fun areContentsTheSame(oldItem: VodContent, newItem: VodContent): Boolean = oldItem == newItem
    }
}
