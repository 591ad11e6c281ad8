/*
 * RecyclerView adapter for the settings tabs that keeps the selected index itself and only rebinds
 * the two tabs whose selection changed.
 */
package unnamed

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obtatro.app.R

/**
 * The settings screen's tabs, one text each; the selected tab is drawn selected, and select hands
 * its position to onSelect.
 */
class TabAdapter(
    private val names: List<String>,
    private val onSelect: (Int) -> Unit,
) : RecyclerView.Adapter<TabAdapter.TabViewHolder>() {

    /**
     * Starts at 0, so the first tab is drawn selected before any select call.
     */
    var selected: Int = 0
        private set

    fun select(position: Int) {
        if (position != selected) {
            val old = selected
            selected = position
            // A payload rebinds the same holder, so the focused tab keeps its focus.
            notifyItemChanged(old, true)
            notifyItemChanged(position, true)
        }
        // onSelect runs even when the position is already selected, e.g. select(0) at start still
        // reports 0.
        onSelect(position)
    }

    override fun getItemCount(): Int = names.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TabViewHolder =
        TabViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_setting_tab, parent, false) as TextView)

    override fun onBindViewHolder(holder: TabViewHolder, position: Int) {
        holder.name.text = names[position]
        // Derived at bind time, so after select(2) from 0 the rebinds of items 0 and 2 clear and
        // set the flag.
        holder.name.isSelected = position == selected
    }

    class TabViewHolder(val name: TextView) : RecyclerView.ViewHolder(name)
}
