/*
 * Shows a list of settings rows in a RecyclerView. getItemViewType maps each item class to a
 * number from 0 to 4, onCreateViewHolder inflates the layout for that number and wires its text
 * views into a holder, and onBindViewHolder fills that holder from the item. The focusEnabled flag
 * is read on each bind through applyFocusEnabled, so it affects only rows bound after it changes.
 * List updates go through ListAdapter, with SettingsDiffCallback deciding which rows count as the
 * same item and which need rebinding.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import com.obtatro.app.R

class SettingsAdapter :
    ListAdapter<SettingsItem, RecyclerView.ViewHolder>(
        SettingsDiffCallback()
    ) {

    /**
     * Read only while binding, so changing it affects rows bound afterwards. When false, switch,
     * choice and action rows are made non-focusable; when true they are made focusable again, so a
     * recycled row follows the flag.
     */
    var focusEnabled: Boolean = false


    /**
     * These numbers must match the cases in onCreateViewHolder. Any other item type throws.
     */
    override fun getItemViewType(position: Int): Int {
        // For example, a SwitchRow gives 2, so onCreateViewHolder builds a SwitchViewHolder for it
        // and onBindViewHolder can cast the holder back to that class.
        return when (getItem(position)) {
            is HeaderItem -> 0
            is InfoItem -> 1
            is SwitchRow -> 2
            is ChoiceItem -> 3
            is ActionItem -> 4
            else -> throw NoWhenBranchMatchedException()
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Each branch casts the holder to the class built for the same type number, so
        // getItemViewType and onCreateViewHolder must agree or the cast throws ClassCastException.
        when (val item = getItem(position)) {
            is HeaderItem -> {
                val binding = (holder as HeaderViewHolder).binding
                binding.text.text = item.title
                // Header rows are made non-focusable whatever focusEnabled says, so focus never
                // lands on them.
                binding.root.isFocusable = false
                binding.root.isFocusableInTouchMode = false
            }

            is InfoItem -> {
                // In this binding the second and third views are the label and value text views
                // passed in onCreateViewHolder, and the first is the LinearLayout root.
                val binding = (holder as InfoViewHolder).binding
                (binding.second as TextView).text = item.label
                (binding.third as TextView).text = item.value
                val root = binding.first as LinearLayout
                root.isFocusable = false
                root.isFocusableInTouchMode = false
            }

            is SwitchRow -> {
                val binding = (holder as SwitchViewHolder).binding
                binding.secondText.text = item.title
                // The status text depends only on checked.
                binding.firstText.text = if (item.checked) "开" else "关"
                applyFocusEnabled(binding.root)
            }

            is ChoiceItem -> {
                val binding = (holder as SelectViewHolder).binding
                binding.firstText.text = item.title
                binding.secondText.text = item.value
                applyFocusEnabled(binding.root)
            }

            is ActionItem -> {
                val binding = (holder as ActionViewHolder).binding
                // The action row always shows the same fixed title; no field of the item is read.
                binding.title.text = "清除缓存"
                applyFocusEnabled(binding.root)
            }

            else -> throw NoWhenBranchMatchedException()
        }
    }

    /** Switch, choice and action rows follow [focusEnabled] each time they are bound. */
    private fun applyFocusEnabled(row: View) {
        // When false, both focus flags are cleared. When true, only isFocusable is set, and
        // isFocusableInTouchMode keeps whatever value the recycled view already had.
        if (!focusEnabled) {
            row.isFocusable = false
            row.isFocusableInTouchMode = false
        } else {
            row.isFocusable = true
        }
    }

    /**
     * Every branch inflates with attachToRoot false, because RecyclerView attaches the row itself.
     * If a required child view is missing, a NullPointerException names its resource ID.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when (viewType) {
            0 -> {
                val root = LayoutInflater.from(parent.context).inflate(R.layout.item_setting_header, parent, false)
                if (root != null) {
                    val textView = root as TextView
                    // The header layout's root is itself the TextView, so the same view is passed
                    // as both the root and the text.
                    return HeaderViewHolder(binding = TagItemBinding(textView, textView))
                }
                throw NullPointerException("rootView")
            }

            1 -> {
                val root = LayoutInflater.from(parent.context).inflate(R.layout.item_setting_info, parent, false)
                val label = ViewBindings.findChildViewById<TextView>(root, R.id.tvLabel)
                // missingId starts at the first ID checked and moves to the second once the first
                // is found, so the error names the view that was missing. For example, if tvLabel
                // is found but tvValue is not, the message names tvValue.
                var missingId = R.id.tvLabel
                if (label != null) {
                    val value = ViewBindings.findChildViewById<TextView>(root, R.id.tvValue)
                    if (value != null) {
                        return InfoViewHolder(binding = FilterBinding(root as LinearLayout, label, value, 14))
                    }
                    missingId = R.id.tvValue
                }
                throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(missingId))
            }

            2 -> {
                val root = LayoutInflater.from(parent.context).inflate(R.layout.item_setting_switch, parent, false)
                val state = ViewBindings.findChildViewById<TextView>(root, R.id.tvState)
                var missingId = R.id.tvState
                if (state != null) {
                    val title = ViewBindings.findChildViewById<TextView>(root, R.id.tvTitle)
                    if (title != null) {
                        // The state view goes into firstText and the title into secondText, which
                        // matches onBindViewHolder writing the on/off text to firstText and the
                        // title to secondText.
                        return SwitchViewHolder(binding = SettingItemBinding(root as FrameLayout, state, title))
                    }
                    missingId = R.id.tvTitle
                }
                throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(missingId))
            }

            3 -> {
                val root = LayoutInflater.from(parent.context).inflate(R.layout.item_setting_select, parent, false)
                val title = ViewBindings.findChildViewById<TextView>(root, R.id.tvTitle)
                var missingId = R.id.tvTitle
                if (title != null) {
                    val value = ViewBindings.findChildViewById<TextView>(root, R.id.tvValue)
                    if (value != null) {
                        // Here the title goes into firstText and the value into secondText, the
                        // order onBindViewHolder uses for choice rows.
                        return SelectViewHolder(binding = SettingItemBinding(root as FrameLayout, title, value))
                    }
                    missingId = R.id.tvValue
                }
                throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(missingId))
            }

            4 -> {
                val root = LayoutInflater.from(parent.context).inflate(R.layout.item_setting_click, parent, false)
                val title = ViewBindings.findChildViewById<TextView>(root, R.id.tvTitle)
                if (title != null) {
                    return ActionViewHolder(binding = ActionItemBinding(root as FrameLayout, title))
                }
                throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(R.id.tvTitle))
            }

            else -> {
                // An unknown type throws; no holder is returned.
                throw IllegalStateException("Unknown viewType $viewType")
            }
        }
    }

    class SettingsDiffCallback : DiffUtil.ItemCallback<SettingsItem>() {
        override fun areItemsTheSame(oldItem: SettingsItem, newItem: SettingsItem): Boolean {
            // Identity is full equality of the item. So an item whose fields changed is not
            // treated as the same item, and DiffUtil handles it as a removal plus an insertion
            // rather than as a change.
            return oldItem == newItem
        }

        override fun areContentsTheSame(oldItem: SettingsItem, newItem: SettingsItem): Boolean {
            // Contents are compared on a single field per type. A change only in another field,
            // such as SwitchRow.checked or InfoItem.value, is not seen here. Action items always
            // match, and items of different types never match.
            return when {
                oldItem is HeaderItem && newItem is HeaderItem -> oldItem.title == newItem.title
                oldItem is InfoItem && newItem is InfoItem -> oldItem.label == newItem.label
                oldItem is SwitchRow && newItem is SwitchRow -> oldItem.id == newItem.id
                oldItem is ChoiceItem && newItem is ChoiceItem -> oldItem.id == newItem.id
                oldItem is ActionItem && newItem is ActionItem -> true
                else -> false
            }
        }
    }
}
