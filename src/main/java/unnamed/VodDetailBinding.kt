/*
 * Collects the VOD detail screen's views into one ViewBinding. Each view arrives already found,
 * the fullscreen controls come as their own nested binding, and every field except the root is
 * public so the activity can use it directly.
 */
package unnamed

import android.widget.Button
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.view.View
import androidx.viewbinding.ViewBinding
import com.obtatro.app.ui.vod.ObtatroVodIjkPlayerView

/** The views of `activity_vod_detail` that VodDetailActivity binds; built by hand in its onCreate. */
class VodDetailBinding(
    private val rootView: FrameLayout,
    val btnEpisodes: Button,
    val btnFavorite: Button,
    val btnFullscreen: Button,
    val detailRoot: FrameLayout,
    val fullscreenPlayerControls: FullscreenControlsBinding,
    val posterContainer: FrameLayout,
    val previewPlayerBlock: View,
    val progressBar: ProgressBar,
    val tvActors: TextView,
    val tvDirector: TextView,
    val tvPlot: TextView,
    val tvRating: TextView,
    val tvRegion: TextView,
    val tvTitle: TextView,
    val tvType: TextView,
    val tvYear: TextView,
    val vodIjkPlayer: ObtatroVodIjkPlayerView
) : ViewBinding {
    /**
     * Returns the rootView argument; detailRoot is a separate field that this never consults.
     */
    override fun getRoot(): FrameLayout = rootView
}
