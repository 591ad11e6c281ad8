/*
 * RecyclerView adapter that shows each string as a TextView row and passes a clicked row's
 * position to onClick.
 */
package unnamed

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obtatro.app.R

/** A list of track names (the fullscreen subtitle and audio menus); a click reports its position. */
class TrackOptionAdapter(
    val items: List<String>,
    private val onClick: (Int) -> Unit
) : RecyclerView.Adapter<TrackOptionAdapter.Holder>() {

    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val holder = Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_vod_option, parent, false) as TextView)
        // The listener is set once per holder and reads the position at click time, so rebinding
        // to another row needs no new listener.
        holder.text.setOnClickListener {
            val position = holder.bindingAdapterPosition
            // A holder being removed reports NO_POSITION; such clicks are dropped.
            if (position != RecyclerView.NO_POSITION) onClick(position)
        }
        return holder
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.text.text = items[position]
    }
}
