/*
 * Drives one channel row. Its focus listener scales the row and reports the focused position to
 * ChannelListAdapter. Its long-click listener asks the adapter's click handler to toggle that
 * position's favourite. loadLogo changes the row's logo, keeping the last Coil request and storing
 * the logo in the image view's tag to avoid repeat loads.
 */
package unnamed

import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import coil3.dispose
import coil3.load
import coil3.request.Disposable
import coil3.request.error
import coil3.request.placeholder
import com.obtatro.app.R
import com.obtatro.app.data.model.live.Channel

/**
 * A row of the live channel list. A focused row grows to [focusScale] and is the adapter's focused
 * index; a long OK on it toggles its favourite; its logo is loaded with Coil over a placeholder.
 */
class ChannelViewHolder(
    @JvmField val adapter: ChannelListAdapter,
    @JvmField val binding: ItemChannelBinding,
    focusScale: Float
) : RecyclerView.ViewHolder(binding.root) {
    @JvmField
    var logoRequest: Disposable? = null

    @JvmField
    val placeholder: Drawable? = ContextCompat.getDrawable(binding.root.context, R.drawable.live_logo_placeholder)

    init {
        binding.root.setOnFocusChangeListener { view, hasFocus ->
            val scale = if (hasFocus) focusScale else 1f
            view.animate().scaleX(scale).scaleY(scale).setDuration(150L).start()
            // Read when the focus changes, so the posted code reports this row's position at that
            // moment even if the row moves before it runs.
            val position = bindingAdapterPosition
            // Posted, so the rebind never runs inside a layout pass that moved the focus.
            view.post {
                // On focus loss the index is cleared only if this row still holds it, so a row
                // that has already taken the focus keeps its index.
                if (hasFocus) adapter.setFocusedIndex(position)
                else if (adapter.focusedIndex == position) adapter.setFocusedIndex(-1)
            }
        }
        binding.root.setOnLongClickListener {
            // bindingAdapterPosition can be NO_POSITION while the row is being removed. Returning
            // true consumes the long press, so no click follows it.
            adapter.clickHandler.toggleFavoriteAt(bindingAdapterPosition)
            true
        }
    }

    /** Loads the channel's logo; the same logo is not asked for again unless [force] is set. */
    fun loadLogo(channel: Channel, force: Boolean) {
        val logo = channel.logo
        val imageView = binding.ivLogo
        // Skips the load when a request exists and the tag already holds this logo. For example,
        // rebinding the same channel does nothing unless force is set.
        if (!force && logoRequest != null && imageView.tag == logo) return
        imageView.tag = logo
        if (logo.isNullOrBlank()) {
            // Cancels any pending load so it cannot replace the placeholder set next.
            imageView.dispose()
            logoRequest = null
            imageView.setImageDrawable(placeholder)
            return
        }
        logoRequest = imageView.load(logo) {
            placeholder(R.drawable.live_logo_placeholder)
            error(R.drawable.live_logo_placeholder)
        }
    }
}
