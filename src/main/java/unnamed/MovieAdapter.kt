/*
 * Holds the posters of one grid in its own list and binds each one to a title and a thumbnail.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obtatro.app.R
import com.obtatro.app.data.model.vod.VodContent

/** The posters of one wall grid; pages are replaced or appended as they arrive. */
class MovieAdapter : RecyclerView.Adapter<MovieAdapter.ViewHolder>() {

    private val items = mutableListOf<VodContent>()

    /**
     * Returns the backing list itself, not a copy, so later set or append calls show through it.
     */
    fun getItems(): List<VodContent> = items

    fun setItems(list: List<VodContent>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    fun appendItems(list: List<VodContent>) {
        val start = items.size
        items.addAll(list)
        // Only the new tail is announced: 20 items plus 10 gives an insert of 10 starting at 20.
        notifyItemRangeInserted(start, list.size)
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_movie, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.title.text = item.name
        // The logo is preferred; the cover image is used only when the logo is null.
        holder.poster.loadThumbnail(item.logo ?: item.coverImage)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val poster: ImageView = view.findViewById(R.id.ivPoster)
        val title: TextView = view.findViewById(R.id.tvTitle)
    }
}
