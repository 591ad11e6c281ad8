/*
 * Holds the root frame and title text view of one settings action row; getRoot returns the frame
 * passed to the constructor.
 */
package unnamed

import android.widget.FrameLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding

/** Binding of the settings row item_setting_click: a frame with its title. */
class ActionItemBinding(
    private val rootView: FrameLayout,
    @JvmField val title: TextView,
) : ViewBinding {
    override fun getRoot(): FrameLayout = rootView
}
