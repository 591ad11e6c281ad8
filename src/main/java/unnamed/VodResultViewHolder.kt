package unnamed

import androidx.recyclerview.widget.RecyclerView
import com.obtatro.app.databinding.ItemSearchResultBinding

/** A card of the search results. */
class VodResultViewHolder(val binding: ItemSearchResultBinding) : RecyclerView.ViewHolder(binding.root)
