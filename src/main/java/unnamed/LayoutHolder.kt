/*
 * A binding whose root and category list are passed separately, though for this layout they are
 * the same view.
 */
package unnamed

import android.view.View
import androidx.viewbinding.ViewBinding
import com.owen.tvrecyclerview.widget.TvRecyclerView

/** fragment_vod_category, whose root is the category list itself (id rvCategories). */
class LayoutHolder(private val rootView: TvRecyclerView, val categoryList: TvRecyclerView) : ViewBinding {
    override fun getRoot(): View = rootView
}
