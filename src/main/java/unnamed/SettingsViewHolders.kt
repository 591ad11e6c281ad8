/*
 * Thin RecyclerView holders that keep each row's binding so the adapter can reach its views when
 * binding.
 */
package unnamed

import androidx.recyclerview.widget.RecyclerView

// The holders of SettingsAdapter's five row types.

class HeaderViewHolder(val binding: TagItemBinding) : RecyclerView.ViewHolder(binding.root)

/**
 * This holder's item view is binding.first rather than a binding root.
 */
class InfoViewHolder(val binding: FilterBinding) : RecyclerView.ViewHolder(binding.first)

class SwitchViewHolder(val binding: SettingItemBinding) : RecyclerView.ViewHolder(binding.root)

class SelectViewHolder(val binding: SettingItemBinding) : RecyclerView.ViewHolder(binding.root)

class ActionViewHolder(val binding: ActionItemBinding) : RecyclerView.ViewHolder(binding.root)
