/*
 * Lists a channel's programmes with their time span and title. It uses FocusableListAdapter for
 * the selected and focused rows and the category list's focus tracking, but has no stable ids.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obtatro.app.R
import com.obtatro.app.data.model.epg.EpgProgramInfo

/** A channel's programme list on the live screen; the selected row is the programme on now. */
class LiveEpgAdapter : FocusableListAdapter(null) {

    class Holder(view: View, val time: TextView, val title: TextView) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_live_epg, parent, false)
        val holder = Holder(view, view.findViewById(R.id.tvEpgTime), view.findViewById(R.id.tvEpgTitle))
        LiveCategoryAdapter.trackFocus(this, holder)
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val row = holder as Holder
        val programme = getItem(position) as EpgProgramInfo
        // Start and end are joined with a hyphen in their plain string forms.
        row.time.text = "${programme.startTime}-${programme.endTime}"
        row.title.text = programme.title
        FocusableListAdapter.applyTextColors(row.itemView, listOf(row.time, row.title), position == selectedIndex, position == focusedIndex)
    }
}
