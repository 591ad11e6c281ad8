/*
 * View binding holder for the poster grid screen: it exposes the retry and filter buttons, error
 * and loading views, and the TvRecyclerView as fields, with the ConstraintLayout as root.
 */
package unnamed

import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import com.owen.tvrecyclerview.widget.TvRecyclerView

/** The views of fragment_vod_content (the wall's poster grid), as MovieWallFragment binds them. */
class ViewHierarchy(
    private val rootView: ConstraintLayout,
    val btnRetry: Button,
    val btnShowFilters: Button,
    val errorLayout: LinearLayout,
    val moviesContainer: FrameLayout,
    val progressBar: ProgressBar,
    val rvMovies: TvRecyclerView,
    val tvError: TextView
) : ViewBinding {
    /**
     * Typed as View, so callers cast to reach ConstraintLayout.
     */
    override fun getRoot(): View = rootView
}
