/*
 * Binds the VOD list layout's progress bar, content grid, empty text and title, resolving each
 * child through requireVodView.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.obtatro.app.R
import com.owen.tvrecyclerview.widget.TvRecyclerView

/** activity_vod: the category list screen (title, grid, progress, empty text). */
class ActivityVodBinding private constructor(
    private val rootView: View,
    val progressBar: ProgressBar,
    val rvContents: TvRecyclerView,
    val tvEmpty: TextView,
    val tvTitle: TextView
) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityVodBinding = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ActivityVodBinding {
            // Inflated detached and added manually, so bind receives the inflated root even when
            // attachToParent is true.
            val root = inflater.inflate(R.layout.activity_vod, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        @JvmStatic
        fun bind(view: View) = ActivityVodBinding(
            view, view.requireVodView(R.id.progressBar), view.requireVodView(R.id.rvContents),
            view.requireVodView(R.id.tvEmpty), view.requireVodView(R.id.tvTitle)
        )
    }
}
