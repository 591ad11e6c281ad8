/*
 * Handles the wall's filter toggle and retry buttons.
 */
package unnamed

import android.view.View
import com.obtatro.app.ui.vod.VodWallActivity

/** The wall's buttons, by [kind]: 0 shows or hides the filter bar, 1 retries the failed load. */
class MovieWallClickListener(private val fragment: MovieWallFragment, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        if (kind == 0) {
            // Outside a VodWallActivity, or when the fragment is detached, the toggle does
            // nothing.
            val activity = fragment.activity as? VodWallActivity ?: return
            if (activity.isFilterBarVisible()) activity.hideFilterBar() else activity.showFilterBar()
        } else {
            // Every kind except 0 retries through loadMore.
            fragment.viewModel.loadMore()
        }
    }
}
