/*
 * Holds the views of one main-screen card: the root frame, its content layout, icon, lock icon and
 * name. It has no inflate or bind, so the caller builds it from views it has already found.
 */
package unnamed

import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding

/**
 * View binding of item_navigation (one main-screen card); BannerAdapter looks the views up itself.
 */
class ItemNavigationBinding(
    private val rootView: FrameLayout,
    val cardContent: ConstraintLayout,
    val ivIcon: ImageView,
    val ivLocked: ImageView,
    val tvName: TextView
) : ViewBinding {

    override fun getRoot(): FrameLayout = rootView
}
