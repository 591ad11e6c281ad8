/*
 * Binds the fullscreen row's buttons as text cells with an optional top icon; the item list is
 * passed in, and each item's mutable label and enabled flag are read again at every bind.
 */
package unnamed

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obtatro.app.R
import com.obtatro.app.ui.vod.VodDetailActivity

/**
 * Fixed identities of the buttons; clicks hand on the id, not the position.
 */
enum class FullscreenControlId { REWIND, PLAY_PAUSE, FORWARD, SPEED, PREV_EPISODE, NEXT_EPISODE, SUBTITLE, AUDIO }

/** One button of the fullscreen control row: an icon (0 for none) and a label; a disabled one does nothing. */
data class FullscreenControlItem(
    val id: FullscreenControlId,
    val iconRes: Int,
    var label: String,
    var enabled: Boolean
)

/** The fullscreen control row; [isPlaying] picks the play/pause button's word. */
class FullscreenControlAdapter(
    private val activity: VodDetailActivity,
    val items: List<FullscreenControlItem>,
    var isPlaying: Boolean
) : RecyclerView.Adapter<FullscreenControlAdapter.Holder>() {

    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

    /** -1 when the row has no play/pause button. */
    fun indexOfPlayPause(): Int = items.indexOfFirst { it.id == FullscreenControlId.PLAY_PAUSE }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(activity).inflate(R.layout.item_vod_option, parent, false) as TextView)

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        // Play/pause, rewind and forward show fixed words and ignore their item's label; every
        // other button shows its label.
        holder.text.text = when (item.id) {
            FullscreenControlId.PLAY_PAUSE -> if (isPlaying) "暂停" else "播放"
            FullscreenControlId.REWIND -> "快退"
            FullscreenControlId.FORWARD -> "快进"
            else -> item.label
        }
        // The icon goes above the text; 0 clears any icon that a recycled cell still showed.
        holder.text.setCompoundDrawablesWithIntrinsicBounds(0, item.iconRes, 0, 0)
        holder.text.isEnabled = item.enabled
    }
}
