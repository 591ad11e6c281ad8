/*
 * Holds a search keyboard key's view for its adapter and tells DiffUtil what changed: an equal key
 * value means the same item, and equals decides whether it is redrawn; binding.first must be a
 * View or construction throws.
 */
package unnamed

import android.view.View
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

/** A key of the search keyboard: [binding] holds its Button (Frame kind 23, first and second). */
class KeyboardButtonHolder(
    @JvmField val adapter: KeyboardButtonAdapter,
    @JvmField val binding: Frame
) : RecyclerView.ViewHolder(binding.first as View)

class ButtonDiffCallback : DiffUtil.ItemCallback<KeyboardButton>() {
    override fun areItemsTheSame(oldItem: KeyboardButton, newItem: KeyboardButton): Boolean = oldItem.key == newItem.key

    override fun areContentsTheSame(oldItem: KeyboardButton, newItem: KeyboardButton): Boolean = oldItem == newItem
}
