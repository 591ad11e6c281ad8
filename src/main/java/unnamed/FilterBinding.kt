/*
 * Wraps three or four views whose meaning depends on kind; bind fills all four for the filter
 * layout, while the other kinds use the four-argument constructor and leave the fourth view null.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import androidx.viewbinding.ViewBindings
import com.obtatro.app.R
import com.owen.tvrecyclerview.widget.TvRecyclerView

/**
 * One holder of views for several screens, by [kind]:
 * - 0, the wall's filter bar (fragment_vod_filter, [inflate]/[bind]): the root and the type, region
 *   and year rows;
 * - 14, a settings info row: [first] the root, [second] the label, [third] the value;
 * - 16, the wall's loading controller: [first] the progress bar, [second] the error layout,
 *   [third] the container of the grids ([showState]).
 */
class FilterBinding private constructor(
    @JvmField val first: View,
    @JvmField val second: View,
    @JvmField val third: View,
    private val fourth: View?,
    @JvmField val kind: Int
) : ViewBinding {

    /**
     * Used for kinds 14 and 16; fourth stays null.
     */
    constructor(first: View, second: View, third: View, kind: Int) : this(first, second, third, null, kind)

    val rvTypeTags: TvRecyclerView get() = second as TvRecyclerView
    val rvRegionTags: TvRecyclerView get() = third as TvRecyclerView
    /**
     * Casting a null fourth throws, so only instances made by bind (kind 0) can read this row.
     */
    val rvYearTags: TvRecyclerView get() = fourth as TvRecyclerView

    override fun getRoot(): View = first

    /** Kind 16: the progress bar while loading, the error layout instead of the grids on an error. */
    fun showState(loading: Boolean, error: Boolean) {
        // Loading and error are independent: loading with no error shows the bar over visible
        // grids, while error hides the grids whether or not loading is set.
        first.visibility = if (loading) View.VISIBLE else View.GONE
        second.visibility = if (error) View.VISIBLE else View.GONE
        third.visibility = if (error) View.GONE else View.VISIBLE
    }

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FilterBinding {
            // The root is inflated unattached and added by hand, so with attachToParent true but a
            // null parent it stays detached.
            val root = inflater.inflate(R.layout.fragment_vod_filter, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        @JvmStatic
        fun bind(view: View): FilterBinding {
            val ids = intArrayOf(R.id.rvTypeTags, R.id.rvRegionTags, R.id.rvYearTags)
            // Rows come back in ids order, so rows[0..2] are the type, region and year rows; the
            // first missing one throws with its resource name.
            val rows = ids.map {
                ViewBindings.findChildViewById<TvRecyclerView>(view, it)
                    ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(it))
            }
            return FilterBinding(view, rows[0], rows[1], rows[2], 0)
        }
    }
}
