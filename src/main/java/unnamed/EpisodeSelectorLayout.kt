/*
 * One-shot layout listener that moves the selection to one episode.
 */
package unnamed

import android.view.ViewTreeObserver
import com.owen.tvrecyclerview.widget.TvRecyclerView

/** Focuses one episode of the selector once its cells are laid out, then stops listening. */
class EpisodeSelectorLayout(
    private val list: TvRecyclerView,
    private val targetIndex: Int
) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        // Removed first, so later layout passes do not keep pulling the selection back.
        list.viewTreeObserver.removeOnGlobalLayoutListener(this)
        list.setSelection(targetIndex)
    }
}
