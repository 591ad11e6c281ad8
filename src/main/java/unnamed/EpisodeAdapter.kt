/*
 * Lists episodes as clickable text cells and reports the picked one through onPick.
 */
package unnamed

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obtatro.app.R
import com.obtatro.app.data.model.vod.Episode
import com.obtatro.app.ui.vod.VodDetailActivity

/** The cells of the episode selector ("第N集"); a click picks the episode. */
class EpisodeAdapter(
    private val activity: VodDetailActivity,
    private val episodes: List<Episode>,
    private val onPick: (Episode) -> Unit
) : RecyclerView.Adapter<EpisodeAdapter.Holder>() {

    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

    override fun getItemCount(): Int = episodes.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val holder = Holder(LayoutInflater.from(activity).inflate(R.layout.item_vod_option, parent, false) as TextView)
        // The listener is set once per holder and reads the position at click time, so a recycled
        // cell reports its current episode; a holder with no position (-1) yields null and the
        // click is ignored.
        holder.text.setOnClickListener {
            episodes.getOrNull(holder.bindingAdapterPosition)?.let(onPick)
        }
        return holder
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // The label uses episodeNumber, not the list position: episode 3 shows 第3集.
        holder.text.text = "第${episodes[position].episodeNumber}集"
    }
}
