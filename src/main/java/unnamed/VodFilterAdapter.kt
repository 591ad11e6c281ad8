/*
 * Shows filter labels in a list where exactly one position is tracked as selected through
 * `selectedIndex`, which the adapter and every view holder read and write. Picking a row calls
 * `setSelectedIndex`, which redraws only the old and new rows, then passes the item to `listener`.
 * On phones a click picks a row; on tablets moving focus onto a row picks it, and selection is
 * drawn through view state instead of text colour. `onCurrentListChanged` keeps the index valid
 * whenever a new list is submitted.
 */
package unnamed

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.obtatro.app.R

class VodFilterAdapter : ListAdapter<VodFilterItem, VodFilterAdapter.VodFilterViewHolder>(FilterDiffCallback()) {

    @JvmField
    var selectedIndex = 0
    var listener: ((VodFilterItem) -> Unit)? = null

    fun setSelectedIndex(index: Int) {
        if (itemCount <= 0) {
            selectedIndex = 0
            return
        }
        val safeIndex = index.coerceIn(0, itemCount - 1)
        // The old value is clamped too, because the public field can be set to any number
        // directly. Example: with 5 items, index 9 becomes 4, and if the old value was already 4
        // nothing is redrawn.
        val old = selectedIndex.coerceIn(0, itemCount - 1)
        if (old == safeIndex) return
        selectedIndex = safeIndex
        notifyItemChanged(old)
        notifyItemChanged(safeIndex)
    }

    /**
     * Example: selected 6 and a new list of 3 items gives 2. Only the field is changed here; no
     * row is notified.
     */
    override fun onCurrentListChanged(previousList: MutableList<VodFilterItem>, currentList: MutableList<VodFilterItem>) {
        if (currentList.isEmpty()) {
            selectedIndex = 0
        } else if (selectedIndex !in currentList.indices) {
            selectedIndex = selectedIndex.coerceIn(0, currentList.size - 1)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VodFilterViewHolder =
        VodFilterViewHolder(ItemVodFilterBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: VodFilterViewHolder, position: Int) {
        val selected = position == selectedIndex
        holder.bind(getItem(position), selected)
    }

    inner class VodFilterViewHolder(
        private val binding: ItemVodFilterBinding
    ) : RecyclerView.ViewHolder(binding.root) {
        /**
         * Holders are reused and `bind` runs on every rebind, so this flag makes the focus
         * listener attach only once per holder. The listener reads `bindingAdapterPosition` when
         * focus arrives, so it still reports the holder's current row.
         */
        private var bound = false

        fun bind(item: VodFilterItem, selected: Boolean) {
            binding.tvFilterName.text = item.label
            val isTablet = DeviceTypes.isTablet(itemView.context)
            if (isTablet) {
                binding.root.isSelected = selected
                binding.tvFilterName.isSelected = selected
                binding.root.refreshDrawableState()
                binding.tvFilterName.refreshDrawableState()
            } else {
                val ctx = binding.root.context
                val primary = ctx.getColor(R.color.primary)
                val secondary = ctx.getColor(R.color.text_secondary)
                binding.tvFilterName.setTextColor(if (selected) primary else secondary)
            }

            if (!isTablet) {
                // Selection follows clicks instead of focus.
                itemView.isFocusableInTouchMode = false
                itemView.isFocusable = false
                itemView.onFocusChangeListener = null
                itemView.setOnClickListener {
                    // `NO_POSITION` appears while the holder is not bound to a row, such as during
                    // a pending update; clicks at that moment are ignored.
                    val pos = bindingAdapterPosition
                    if (pos != RecyclerView.NO_POSITION) {
                        setSelectedIndex(pos)
                        listener?.invoke(getItem(pos))
                    }
                }
                return
            }

            // Clears any click listener from an earlier phone-style bind, so only focus changes
            // the selection.
            itemView.setOnClickListener(null)

            if (!bound) {
                bound = true
                itemView.setOnFocusChangeListener { view, hasFocus ->
                    if (hasFocus) {
                        val index = bindingAdapterPosition
                        // The selected row taking focus again (its redrawn view) changes nothing.
                        if (index != RecyclerView.NO_POSITION && index != selectedIndex) {
                            setSelectedIndex(index)
                            listener?.invoke(getItem(index))
                        }
                    } else {
                        if (DeviceTypes.isTablet(view.context)) {
                            // Only the visual state is cleared; `selectedIndex` keeps its value.
                            view.isSelected = false
                        } else {
                            val ctx = binding.root.context
                            binding.tvFilterName.setTextColor(ctx.getColor(R.color.text_secondary))
                        }
                    }
                }
            }
        }
    }

    /**
     * Rows are matched by `id`. Any other change in an item, such as a new label, counts as a
     * content change and rebinds that row.
     */
    class FilterDiffCallback : DiffUtil.ItemCallback<VodFilterItem>() {
        override fun areItemsTheSame(oldItem: VodFilterItem, newItem: VodFilterItem): Boolean {
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: VodFilterItem, newItem: VodFilterItem): Boolean {
            return oldItem == newItem
        }
    }
}
