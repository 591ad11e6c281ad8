/*
 * Inflates or binds one category list entry and keeps its name view.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.obtatro.app.R

/** item_vod_filter: an entry of the wall's category list. */
class ItemVodFilterBinding private constructor(private val rootView: View, val tvFilterName: TextView) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ItemVodFilterBinding {
            // Always inflates detached and then adds the root itself, so with a null parent
            // attachToParent does nothing and the view stays unattached.
            val root = inflater.inflate(R.layout.item_vod_filter, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        @JvmStatic
        fun bind(view: View) = ItemVodFilterBinding(view, view.requireVodView(R.id.tvFilterName))
    }
}
