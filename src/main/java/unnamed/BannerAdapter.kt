package unnamed

import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.obtatro.app.R
import com.owen.tvrecyclerview.widget.TvRecyclerView

/**
 * Adapter for navigation cards; card height and name text size follow the card_height and
 * card_text_size dimens, multiplied by scale.
 */
class BannerAdapter :
    BaseListAdapter(DiffCallback()) {
    
    var scale: Float = 1.0f
    
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        val viewHolder = holder as ItemViewHolder
        val item = getItem(position) as NavigationItem
        val name = item.itemName
        val binding = viewHolder.binding
        val context = binding.root.context
        
        val itemScale = viewHolder.adapter.scale
        
        val baseHeightDimen = context.resources.getDimension(R.dimen.card_height)
        // Converts the dimen back to dp so scale multiplies dp. Example: 150px at density 1.5 is
        // 100dp; scale 1.2 gives 120dp, so 180px.
        val baseHeightDp = baseHeightDimen / DimenUtils.density(context)
        val computedHeightDp = baseHeightDp * itemScale
        val targetHeightPx = DimenUtils.dpToPx(context, computedHeightDp)
        
        // With no layout params the card keeps its inflated height, but the text sizing below
        // still uses the target height.
        binding.root.layoutParams?.let {
            it.height = targetHeightPx
        }
        
        val verticalPadding =
            binding.cardContent.paddingTop + binding.cardContent.paddingBottom
        // Floor of 1px so the sizing below never works from zero or negative height. Example:
        // 180px minus 24px padding is 156px.
        val availableHeightPx = if (targetHeightPx - verticalPadding >= 1) targetHeightPx - verticalPadding else 1
        val availableHeightPxF = availableHeightPx.toFloat()
        
        // Cap the name's height to roughly half of the available card height.
        binding.tvName.maxHeight = MathUtils.clampInt(
            (availableHeightPxF * 0.48f).toInt(),
            DimenUtils.dpToPx(context, 16.0f),
            DimenUtils.dpToPx(context, 80.0f)
        )
        
        // Dividing by density and fontScale gives back the dimen's declared sp number, so the
        // system font scale is not counted twice.
        val baseTextSizeDp = context.resources.getDimension(R.dimen.card_text_size) /
            (DimenUtils.density(context) * context.resources.configuration.fontScale)
        // Cards about 100dp tall keep the base size. Example: 80dp gives 0.8; the result stays
        // within 0.5 to 1.15.
        val heightFactor = MathUtils.clampFloat(
            (availableHeightPxF / DimenUtils.density(context)) / 100.0f,
            0.5f,
            1.15f
        )
        // Example: base 20, scale 1.0, factor 0.8 gives 16sp, always kept within 8 to 28.
        val maxTextSp = MathUtils.clampInt(
            (baseTextSizeDp * itemScale * heightFactor).toInt(),
            8,
            28
        )
        // Lower bound is 45% of the upper, never below 7. Example: 16 gives 7.
        val minTextSp = (maxTextSp * 0.45f).toInt().let { if (it < 7) 7 else it }
        // On older releases auto-size only applies when tvName is an AutoSizeTextView; otherwise
        // the text keeps its layout size.
        if (Build.VERSION.SDK_INT >= 27) {
            TextViewAutoSizeHelper.applyAutoSize(binding.tvName, minTextSp, maxTextSp)
        } else if (binding.tvName is AutoSizeTextView) {
            (binding.tvName as AutoSizeTextView).setAutoSizeTextTypeUniformWithConfiguration(
                minTextSp,
                maxTextSp,
                1,
                2
            )
        }
        
        binding.tvName.text = name
        
        // Checked in order, so the first matching keyword decides the icon; unmatched names get
        // the live icon.
        val categoryIconRes = when {
            StringUtils.contains(name, "直播", false) -> R.drawable.ic_live_category
            StringUtils.contains(name, "电影", false) -> R.drawable.ic_movie_category
            StringUtils.contains(name, "电视剧", false) || StringUtils.contains(name, "剧集", false) -> R.drawable.ic_series_category
            StringUtils.contains(name, "综艺", false) -> R.drawable.ic_variety_category
            StringUtils.contains(name, "动漫", false) || StringUtils.contains(name, "动画", false) -> R.drawable.ic_anime_category
            StringUtils.contains(name, "实验室", false) || StringUtils.contains(name, "实验", false) -> R.drawable.ic_laboratory_category
            StringUtils.contains(name, "收藏", false) -> R.drawable.ic_favorites_category
            StringUtils.contains(name, "设置", false) -> R.drawable.ic_settings_category
            else -> R.drawable.ic_live_category
        }
        binding.ivIcon.setImageResource(categoryIconRes)
        
        // Both null and empty passwords hide the lock.
        if (item.password.isNullOrEmpty()) {
            binding.ivLocked.visibility = View.GONE
        } else {
            binding.ivLocked.visibility = View.VISIBLE
        }
        
        val itemView = viewHolder.itemView
        // On non-tablets the card cannot take focus or stay selected.
        if (!DeviceTypes.isTablet(itemView.context)) {
            viewHolder.itemView.isFocusableInTouchMode = false
            viewHolder.itemView.isFocusable = false
            viewHolder.itemView.isSelected = false
        }
    }

    override fun onCreateViewHolder(parent: TvRecyclerView?, viewType: Int): RecyclerView.ViewHolder? {
        val view = LayoutInflater.from(parent?.context).inflate(R.layout.item_navigation, parent, false)
        // Tracks the view being looked up, so the failure message names the first one not found.
        var missingId = R.id.cardContent
        val cardContent = ViewFinder.findChildViewById(R.id.cardContent, view) as ConstraintLayout?
        if (cardContent != null) {
            missingId = R.id.ivIcon
            val ivIcon = ViewFinder.findChildViewById(R.id.ivIcon, view) as ImageView?
            if (ivIcon != null) {
                missingId = R.id.ivLocked
                val ivLocked = ViewFinder.findChildViewById(R.id.ivLocked, view) as ImageView?
                if (ivLocked != null) {
                    missingId = R.id.tvName
                    val tvName = ViewFinder.findChildViewById(R.id.tvName, view) as TextView?
                    if (tvName != null) {
                        // The layout root must be a FrameLayout, or this cast throws.
                        val binding = ItemNavigationBinding(view as FrameLayout, cardContent, ivIcon, ivLocked, tvName)
                        return ItemViewHolder(this, binding)
                    }
                }
            }
        }
        Errors.fail("Missing required view with ID: " + view.resources.getResourceName(missingId))
        // Reached only if Errors.fail returns.
        return null
    }

    class DiffCallback : ItemDiffCallback() {
        override fun areItemsTheSame(oldItem: Any, newItem: Any): Boolean {
            return oldItem == newItem
        }

        override fun areContentsTheSame(oldItem: Any, newItem: Any): Boolean {
            return (oldItem as NavigationItem).itemId == (newItem as NavigationItem).itemId
        }
    }
}
