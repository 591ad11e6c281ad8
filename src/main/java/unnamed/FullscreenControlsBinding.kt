/*
 * Holds already-found views of the fullscreen player overlay: menus, control rows, gesture hint,
 * lock, notice, seek bar, title and time texts. It looks nothing up itself; the caller passes
 * every view in, so nothing here checks for missing ones.
 */
package unnamed

import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.owen.tvrecyclerview.widget.TvRecyclerView

/** The fullscreen player controls included in `activity_vod_detail` (`fullscreenPlayerControls`). */
class FullscreenControlsBinding(
    private val rootView: FrameLayout,
    val fullscreenAudioMenu: LinearLayout,
    val fullscreenControlsLayout: LinearLayout,
    val fullscreenGestureHintLayout: LinearLayout,
    val fullscreenGestureIcon: ImageView,
    val fullscreenGestureText: TextView,
    val fullscreenLockView: ImageView,
    val fullscreenMarqueeNotice: TextView,
    val fullscreenProgressBar: SeekBar,
    val fullscreenRvAudioOptions: TvRecyclerView,
    val fullscreenRvControlButtons: TvRecyclerView,
    val fullscreenRvSubtitleOptions: TvRecyclerView,
    val fullscreenSubtitleMenu: LinearLayout,
    val fullscreenTopControls: LinearLayout,
    val fullscreenTvCurrentTime: TextView,
    val fullscreenTvTitle: TextView,
    val fullscreenTvTotalTime: TextView
) : ViewBinding {
    /**
     * Returns the FrameLayout given to the constructor.
     */
    override fun getRoot(): FrameLayout = rootView
}
