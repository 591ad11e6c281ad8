/*
 * Passes the row's selection and clicks to the activity, whose methods handle the hide timer and
 * the button actions.
 */
package unnamed

import android.view.View
import com.obtatro.app.ui.vod.VodDetailActivity
import com.owen.tvrecyclerview.widget.TvRecyclerView

/** The fullscreen control row's items: focus keeps the controls up, a click runs the button. */
class FullscreenControlItemListener(
    private val activity: VodDetailActivity,
    private val fc: FullscreenControlsBinding,
    private val adapter: FullscreenControlAdapter
) : TvRecyclerView.OnItemListener {
    override fun onItemPreSelected(parent: TvRecyclerView?, itemView: View?, position: Int) {}

    override fun onItemSelected(parent: TvRecyclerView?, itemView: View?, position: Int) {
        activity.fullscreenResetControlsHideTimer(fc)
    }

    override fun onItemClick(parent: TvRecyclerView?, itemView: View?, position: Int) {
        // A position outside the list is ignored.
        val item = adapter.items.getOrNull(position) ?: return
        // Checked before the timer reset, so clicking a disabled button does not keep the controls
        // up.
        if (!item.enabled) return
        activity.fullscreenResetControlsHideTimer(fc)
        activity.onFullscreenControlClick(fc, item.id)
    }
}
