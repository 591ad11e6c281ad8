/*
 * Shows a row of text tags and highlights at most one selected tag. Callers either replace the
 * whole list with setItems, which finds the selection by its text, or move the highlight with
 * setSelectedPosition, which redraws only the old and new rows. Each holder records at creation
 * whether DeviceTypes.isTablet held. For holders where it did not, binding turns off focus on the
 * row.
 */
package unnamed

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.obtatro.app.R

class TagAdapter : RecyclerView.Adapter<TagAdapter.ViewHolder>() {

    var items = listOf<String>()
        private set
    /**
     * Index into items of the highlighted tag. Null means no tag is highlighted.
     */
    private var selectedPosition: Int? = null

    init { setHasStableIds(true) }

    override fun getItemCount(): Int                    = items.size
    /**
     * The id is the position: tag texts may repeat or share a hash code, and stable ids must be
     * unique.
     */
    override fun getItemId(position: Int): Long         = position.toLong()

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        val tv   = holder.binding.text
        val root = holder.binding.root
        tv.text  = item

        // Only one position can match, so at most one row gets the selected state and the primary
        // color.
        val isSelected = position == selectedPosition
        tv.isSelected  = isSelected
        if (isSelected) {
            tv.setTextColor(root.context.getColor(R.color.primary))
        } else {

            tv.setTextColor(root.context.getColor(R.color.text_primary))
        }

        // This branch only ever clears the focus flags and never sets them back. Selectable
        // holders keep whatever the layout gives them.
        if (!holder.selectable) {
            root.isFocusableInTouchMode = false
            root.isFocusable            = false
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = TagItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(
            binding       = binding,
            selectable    = DeviceTypes.isTablet(parent.context)
        )
    }

    fun setSelectedPosition(position: Int?) {
        // An unchanged selection returns early, so no rows are redrawn.
        if (selectedPosition == position) return
        val oldPosition = selectedPosition
        selectedPosition = position

        // Out-of-range indices are skipped, but the new value is still stored. For example, an old
        // position 5 in a 3-item list redraws only the new row.
        oldPosition?.takeIf { it in items.indices }?.let(::notifyItemChanged)
        position?.takeIf { it in items.indices }?.let(::notifyItemChanged)
    }

    fun setItems(selected: String?, all: List<String>) {
        items = all
        // The first matching text wins, so "B" in [全部, B, B] gives 1. Unknown or null text gives
        // null.
        selectedPosition = selected?.let { all.indexOf(it).takeIf { idx -> idx >= 0 } }
        notifyDataSetChanged()
    }

    inner class ViewHolder(
        val binding:    TagItemBinding,
        val selectable: Boolean,
    ) : RecyclerView.ViewHolder(binding.root)
}
