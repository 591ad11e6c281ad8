/*
 * Finds the favourites screen's list and empty-state view once, failing fast if the layout lacks
 * either.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import androidx.viewbinding.ViewBindings
import com.obtatro.app.R
import com.owen.tvrecyclerview.widget.TvRecyclerView

/** The views of `activity_favorite`. */
class FavoriteBinding private constructor(
    private val rootView: FrameLayout,
    val rvFavorites: TvRecyclerView,
    val emptyView: TextView
) : ViewBinding {
    override fun getRoot(): FrameLayout = rootView

    companion object {
        /**
         * Inflated with no parent, so the root is not attached to anything here.
         */
        fun inflate(inflater: LayoutInflater): FavoriteBinding = bind(inflater.inflate(R.layout.activity_favorite, null, false))

        fun bind(view: View): FavoriteBinding {
            val rvFavorites = ViewBindings.findChildViewById<TvRecyclerView>(view, R.id.rvFavorites)
            val emptyView = ViewBindings.findChildViewById<TextView>(view, R.id.emptyView)
            // A missing view throws NullPointerException at bind time instead of on first use.
            if (rvFavorites == null || emptyView == null) {
                throw NullPointerException("Missing required view in activity_favorite")
            }
            // The root must be a FrameLayout, or this cast throws.
            return FavoriteBinding(view as FrameLayout, rvFavorites, emptyView)
        }
    }
}
