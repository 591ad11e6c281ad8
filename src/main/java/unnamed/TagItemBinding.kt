/*
 * View binding for the tag layout, whose root is itself the single TextView, so root and text are
 * one view.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.obtatro.app.R

/** item_vod_tag: a tag of the filter bar, a TextView of its own (the settings header reuses the shape). */
class TagItemBinding(private val rootView: TextView, val text: TextView) : ViewBinding {
    override fun getRoot(): TextView = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): TagItemBinding {
            // Inflated without attaching so layout params come from parent, then added by hand; a
            // null parent leaves it unattached.
            val root = inflater.inflate(R.layout.item_vod_tag, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        @JvmStatic
        fun bind(view: View): TagItemBinding {
            // Throws ClassCastException if the view is not a TextView.
            val text = view as TextView
            return TagItemBinding(text, text)
        }
    }
}
