/*
 * Poster grid adapter that diffs submitted lists off the main thread with AsyncListDiffer and
 * remembers the position of the last focused poster.
 */
package unnamed

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.obtatro.app.R
import com.obtatro.app.data.model.vod.VodContent

/** The posters of the category list screen (VodActivity); the focused one is the selection. */
class VodContentAdapter : RecyclerView.Adapter<MovieAdapter.ViewHolder>() {

    val differ = AsyncListDiffer(this, object : DiffUtil.ItemCallback<VodContent>() {
        // Same id means the same poster; if equals then differs, e.g. a new name, the row is
        // rebound in place instead of removed and inserted.
        override fun areItemsTheSame(oldItem: VodContent, newItem: VodContent) = oldItem.id == newItem.id

        override fun areContentsTheSame(oldItem: VodContent, newItem: VodContent) = oldItem == newItem
    })

    /**
     * Stays NO_POSITION until a poster first gains focus, and losing focus does not reset it.
     */
    private var selectedPosition = RecyclerView.NO_POSITION

    /**
     * The new list shows up in currentList only after the diff finishes, so getItemCount can
     * report the old size just after this call.
     */
    fun setItems(items: List<VodContent>) = differ.submitList(items)

    fun hasSelection(): Boolean = selectedPosition != RecyclerView.NO_POSITION

    fun getSelectedPosition(): Int = selectedPosition

    override fun getItemCount(): Int = differ.currentList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MovieAdapter.ViewHolder {
        val holder = MovieAdapter.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_movie, parent, false))
        holder.itemView.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) selectedPosition = holder.bindingAdapterPosition
        }
        return holder
    }

    override fun onBindViewHolder(holder: MovieAdapter.ViewHolder, position: Int) {
        val item = differ.currentList[position]
        holder.title.text = item.name
        holder.poster.loadThumbnail(item.logo ?: item.coverImage)
    }
}
