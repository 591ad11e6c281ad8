/*
 * Shows VodContent search results in a RecyclerView list, with DiffUtil matching items by id and
 * refreshing a row when its content differs. Holders are created with a fixed poster height. Each
 * bind fills in the title, type label, rating and poster, and makes the row focusable with a
 * border.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.obtatro.app.R
import com.obtatro.app.data.model.vod.VodContent
import com.obtatro.app.databinding.ItemSearchResultBinding

/**
 * VOD 搜索結果 Adapter
 */
class VodResultAdapter : ListAdapter<VodContent, RecyclerView.ViewHolder>(VodDiffCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = ItemSearchResultBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )

        // Apply poster height
        val context = parent.context
        // Height is applied once per holder at creation, so rebinding never changes it.
        val baseHeight = DimenUtils.dimenPx(context, R.dimen.search_result_poster_height)

        val layoutParams = binding.ivPoster.layoutParams
        layoutParams.height = baseHeight
        binding.ivPoster.layoutParams = layoutParams

        return VodResultViewHolder(binding)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item: VodContent = getItem(position)
        val binding = (holder as VodResultViewHolder).binding

        val tvTitle: TextView = binding.tvTitle
        val tvType: TextView = binding.tvType
        val tvRating: TextView = binding.tvRating
        val itemRoot: View = binding.root

        tvTitle.text = item.name

        // Type
        val typeText = ContentTypeMapper.getTypeDisplayName(item.type)
        // The "其他" label counts as no type: the text is cleared and the view is taken out of
        // layout.
        tvType.text = if (typeText == "其他") "" else typeText
        tvType.visibility = if (typeText == "其他") View.GONE else View.VISIBLE

        // Rating
        val rating = item.rating
        // Null, zero or negative ratings are hidden; 8.0f shows as "8.0分", formatted with the
        // default locale.
        if (rating != null && rating > 0.0f) {
            tvRating.text = String.format("%.1f分", rating)
            tvRating.visibility = View.VISIBLE
        } else {
            // Cleared as well as hidden, so a recycled holder shows no rating left over from an
            // earlier item.
            tvRating.text = ""
            tvRating.visibility = View.GONE
        }

        // Logo
        val logo = item.logo
        val logoImageView = binding.ivPoster
        logoImageView.loadThumbnail(logo)

        // Focus states
        itemRoot.isFocusable = true
        itemRoot.isFocusableInTouchMode = true

        // A background from the layout or from an earlier bind is kept; the border is only a
        // fallback.
        if (itemRoot.background == null) {
            itemRoot.setBackgroundResource(R.drawable.focus_poster_border)
        }

        itemRoot.refreshDrawableState()
    }

    /**
     * VOD DiffUtil Callback
     */
    class VodDiffCallback : DiffUtil.ItemCallback<VodContent>() {
        override fun areItemsTheSame(oldItem: VodContent, newItem: VodContent): Boolean {
            return oldItem.id == newItem.id
        }

        /**
         * Uses VodContent's own equals, so what counts as a changed row follows that definition.
         */
        override fun areContentsTheSame(oldItem: VodContent, newItem: VodContent): Boolean {
            return oldItem == newItem
        }
    }
}
