/*
 * Shows live categories in a focusable list, drawing each row's name and lock and colouring it by
 * whether it is selected or focused. Row positions feed FocusableListAdapter's selected and
 * focused indexes. trackFocus keeps the focused index in step with the view that holds focus.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obtatro.app.R
import com.obtatro.app.data.model.live.LiveCategory

/**
 * The live screen's category list. A category with a password shows a lock until it is in
 * [unlockedIds]; the selected row is the category whose channels are shown. Stable ids (the
 * category id) keep the focused row when the categories are updated.
 */
class LiveCategoryAdapter(private val unlockedIds: Set<Long>) : FocusableListAdapter(null) {

    class Holder(view: View, val name: TextView, val lock: ImageView) : RecyclerView.ViewHolder(view)

    init {
        setHasStableIds(true)
    }

    /**
     * Stable ids rely on category ids being unique; two equal ids would mix up RecyclerView's
     * tracking of rows.
     */
    override fun getItemId(position: Int): Long = (getItem(position) as LiveCategory).id

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_live_category, parent, false)
        val holder = Holder(view, view.findViewById(R.id.tvCategoryName), view.findViewById(R.id.ivCategoryLock))
        trackFocus(this, holder)
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val row = holder as Holder
        val category = getItem(position) as LiveCategory
        row.name.text = category.name
        // unlockedIds is read only at bind, so a newly unlocked category loses its lock only when
        // its row is bound again.
        row.lock.visibility = if (category.hasPassword && category.id !in unlockedIds) View.VISIBLE else View.GONE
        FocusableListAdapter.applyTextColors(row.itemView, listOf(row.name), position == selectedIndex, position == focusedIndex)
    }

    companion object {
        /** Keeps the adapter's focused index on the row that has the focus. */
        fun trackFocus(adapter: FocusableListAdapter, holder: RecyclerView.ViewHolder) {
            // The position is taken when focus changes, before the post runs. On loss the index is
            // cleared only if it still points at this row. So when focus moves from row 2 to row
            // 5, the loss of 2 never undoes the gain of 5, whichever runs first.
            holder.itemView.setOnFocusChangeListener { view, hasFocus ->
                val position = holder.bindingAdapterPosition
                // Posted, so the rebind never runs inside a layout pass that moved the focus.
                view.post {
                    if (hasFocus) adapter.setFocusedIndex(position)
                    else if (adapter.focusedIndex == position) adapter.setFocusedIndex(-1)
                }
            }
        }
    }
}
