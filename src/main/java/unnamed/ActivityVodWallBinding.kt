/*
 * Binds the VOD wall layout's three FrameLayout containers for categories, content and filters,
 * resolving each through requireVodView.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.viewbinding.ViewBinding
import com.obtatro.app.R

/** activity_vod_wall: the category list, the poster grid and the filter bar's containers. */
class ActivityVodWallBinding private constructor(
    private val rootView: View,
    val containerCategory: FrameLayout,
    val containerContent: FrameLayout,
    val containerFilter: FrameLayout
) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityVodWallBinding = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ActivityVodWallBinding {
            // Inflated detached and added manually, so bind receives the inflated root even when
            // attachToParent is true.
            val root = inflater.inflate(R.layout.activity_vod_wall, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        @JvmStatic
        fun bind(view: View) = ActivityVodWallBinding(
            view, view.requireVodView(R.id.containerCategory), view.requireVodView(R.id.containerContent),
            view.requireVodView(R.id.containerFilter)
        )
    }
}
