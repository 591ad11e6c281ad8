/*
 * View binding for one settings row: getRoot returns the frame, and the two texts are exposed as
 * fields for the row holders.
 */
package unnamed

import android.widget.FrameLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding

/** Binding of the settings rows item_setting_switch and item_setting_select: a frame with two texts. */
class SettingItemBinding(
    private val rootView: FrameLayout,
    @JvmField val firstText: TextView,
    @JvmField val secondText: TextView,
) : ViewBinding {
    override fun getRoot(): FrameLayout = rootView
}
