/*
 * Fixed two-row RecyclerView adapter: row 0 starts the download through the fragment, row 1
 * finishes the host activity.
 */
package unnamed

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obtatro.app.R

/**
 * The upgrade dialog's options: download and install [version], or leave the app (the upgrade
 * cannot be skipped).
 */
class UpgradeOptionsAdapter(
    private val version: String,
    private val fragment: UpgradeDialogFragment
) : RecyclerView.Adapter<UpgradeOptionsAdapter.OptionHolder>() {

    class OptionHolder(val textView: TextView) : RecyclerView.ViewHolder(textView)

    override fun getItemCount(): Int = 2

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OptionHolder =
        OptionHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_upgrade_option, parent, false) as TextView)

    /**
     * Text and click listener are both set per bind by position, so a recycled holder always gets
     * the action matching its row.
     */
    override fun onBindViewHolder(holder: OptionHolder, position: Int) {
        val context = holder.textView.context
        if (position == 0) {
            // The version string fills the placeholder of upgrade_now.
            holder.textView.text = context.getString(R.string.upgrade_now, version)
            holder.textView.setOnClickListener { fragment.startDownload() }
        } else {
            holder.textView.text = context.getString(R.string.upgrade_exit)
            // requireActivity throws if the fragment is detached at click time.
            holder.textView.setOnClickListener { fragment.requireActivity().finish() }
        }
    }
}
