/*
 * A RecyclerView adapter that shows each navigation item as a card. The card's height and the
 * name's auto-size text range follow the adapter's scale. An icon is chosen from keywords in the
 * name, and a lock icon shows when the item has a password. onCreateViewHolder inflates the layout
 * and binds its four required children, and onBindViewHolder reads the scale back through the
 * holder's adapter reference.
 */
package unnamed

import android.os.Build
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.AutoSizeableTextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import com.obtatro.app.R

class BannerAdapter :
    ListAdapter<NavigationItem, RecyclerView.ViewHolder>(DiffCallback()) {
    
    /**
     * Multiplier on the card's dimension height and on the name's maximum text size. Changing it
     * does not rebind anything, so a new value only reaches each card the next time it is bound.
     */
    var scale: Float = 1.0f
    
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as ItemViewHolder
        val item = getItem(position)
        val name = item.name
        val binding = viewHolder.binding
        val context = binding.root.context
        
        val itemScale = viewHolder.adapter.scale
        
        val baseHeightDimen = context.resources.getDimension(R.dimen.card_height)
        // Converts the dimension back to dp; for example, 240px at density 2 is 120dp, and a scale
        // of 1.5 then gives 180dp before converting to pixels.
        val baseHeightDp = baseHeightDimen / DimenUtils.density(context)
        val computedHeightDp = baseHeightDp * itemScale
        val targetHeightPx = DimenUtils.dpToPx(context, computedHeightDp)
        
        // The height is only applied when the root already has layout params.
        binding.root.layoutParams?.let {
            it.height = targetHeightPx
        }
        
        val verticalPadding =
            binding.cardContent.paddingTop + binding.cardContent.paddingBottom
        // The space inside the vertical padding is floored at 1px, so the ratios below never work
        // on zero or negative heights.
        val availableHeightPx = if (targetHeightPx - verticalPadding >= 1) targetHeightPx - verticalPadding else 1
        val availableHeightPxF = availableHeightPx.toFloat()
        
        // Cap the name's height to roughly half of the available card height.
        binding.tvName.maxHeight = (availableHeightPxF * 0.48f).toInt().coerceIn(
            DimenUtils.dpToPx(context, 16.0f),
            DimenUtils.dpToPx(context, 80.0f)
        )
        
        // Dividing by both density and fontScale recovers the unscaled size, because the SP units
        // used for auto-size apply the font scale again.
        val baseTextSizeDp = context.resources.getDimension(R.dimen.card_text_size) /
            (DimenUtils.density(context) * context.resources.configuration.fontScale)
        // This is the available height in dp divided by 100, kept between 0.5 and 1.15; for
        // example, 90dp gives 0.9.
        val heightFactor = ((availableHeightPxF / DimenUtils.density(context)) / 100.0f).coerceIn(
            0.5f,
            1.15f
        )
        // For example, a base of 20 with scale 1 and factor 0.9 gives 18sp, and the result is
        // clamped to 8 through 28.
        val maxTextSp = (baseTextSizeDp * itemScale * heightFactor).toInt().coerceIn(
            8,
            28
        )
        // The minimum is 45% of the maximum, but never below 7; for example, 18 gives 8, and 8
        // gives 7.
        val minTextSp = (maxTextSp * 0.45f).toInt().let { if (it < 7) 7 else it }
        // From O_MR1 the TextView method is called directly with a 1sp step. Older views get
        // auto-size only if they implement AutoSizeableTextView; otherwise nothing is configured.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            binding.tvName.setAutoSizeTextTypeUniformWithConfiguration(minTextSp, maxTextSp, 1, TypedValue.COMPLEX_UNIT_SP)
        } else if (binding.tvName is AutoSizeableTextView) {
            (binding.tvName as AutoSizeableTextView).setAutoSizeTextTypeUniformWithConfiguration(
                minTextSp,
                maxTextSp,
                1,
                TypedValue.COMPLEX_UNIT_SP
            )
        }
        
        binding.tvName.text = name
        
        // Keywords are checked in order and the first match wins; names with no match get the same
        // icon as the first case.
        val categoryIconRes = when {
            name.contains("直播", false) -> R.drawable.ic_live_category
            name.contains("电影", false) -> R.drawable.ic_movie_category
            name.contains("电视剧", false) || name.contains("剧集", false) -> R.drawable.ic_series_category
            name.contains("综艺", false) -> R.drawable.ic_variety_category
            name.contains("动漫", false) || name.contains("动画", false) -> R.drawable.ic_anime_category
            name.contains("实验室", false) || name.contains("实验", false) -> R.drawable.ic_laboratory_category
            name.contains("收藏", false) -> R.drawable.ic_favorites_category
            name.contains("设置", false) -> R.drawable.ic_settings_category
            else -> R.drawable.ic_live_category
        }
        binding.ivIcon.setImageResource(categoryIconRes)
        
        // A null or empty password hides the lock, and any other value shows it.
        if (item.password.isNullOrEmpty()) {
            binding.ivLocked.visibility = View.GONE
        } else {
            binding.ivLocked.visibility = View.VISIBLE
        }
        
        // On non-tablet devices, focusability and selection are cleared on every bind, so a
        // recycled holder does not keep them.
        if (!DeviceTypes.isTablet(viewHolder.itemView.context)) {
            viewHolder.itemView.isFocusableInTouchMode = false
            viewHolder.itemView.isFocusable = false
            viewHolder.itemView.isSelected = false
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_navigation, parent, false)
        // Before each lookup, missingId is set to the view about to be searched, so the exception
        // names the first child that is absent.
        var missingId = R.id.cardContent
        val cardContent = ViewBindings.findChildViewById<ConstraintLayout>(view, R.id.cardContent)
        if (cardContent != null) {
            missingId = R.id.ivIcon
            val ivIcon = ViewBindings.findChildViewById<ImageView>(view, R.id.ivIcon)
            if (ivIcon != null) {
                missingId = R.id.ivLocked
                val ivLocked = ViewBindings.findChildViewById<ImageView>(view, R.id.ivLocked)
                if (ivLocked != null) {
                    missingId = R.id.tvName
                    val tvName = ViewBindings.findChildViewById<TextView>(view, R.id.tvName)
                    if (tvName != null) {
                        // The layout root is cast to FrameLayout, so a different root type fails
                        // here.
                        val binding = ItemNavigationBinding(view as FrameLayout, cardContent, ivIcon, ivLocked, tvName)
                        return ItemViewHolder(this, binding)
                    }
                }
            }
        }
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }

    /** Holds one card's binding; [adapter] gives the scale its size follows. */
    class ItemViewHolder(val adapter: BannerAdapter, val binding: ItemNavigationBinding) :
        RecyclerView.ViewHolder(binding.root)

    class DiffCallback : DiffUtil.ItemCallback<NavigationItem>() {
        override fun areItemsTheSame(oldItem: NavigationItem, newItem: NavigationItem): Boolean {
            return oldItem == newItem
        }

        override fun areContentsTheSame(oldItem: NavigationItem, newItem: NavigationItem): Boolean {
            return oldItem.id == newItem.id
        }
    }
}
