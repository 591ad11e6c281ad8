/*
 * A zero-argument callback that returns the activity's viewModelStore for mode 0 and its
 * defaultViewModelCreationExtras for any other mode.
 */
package unnamed

import com.obtatro.app.ui.vod.VodWallActivity

import kotlin.jvm.internal.Lambda

class ViewModelStoreProvider(
    @JvmField val activity: VodWallActivity,
    @JvmField val mode: Int
) : Lambda<Any?>(0), Callback0 {
    override fun invoke(): Any? = when (mode) {
        0 -> activity.viewModelStore
        else -> activity.defaultViewModelCreationExtras
    }
}
