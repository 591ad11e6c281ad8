/*
 * Zero-argument callback for VodDetailActivity: index 0 returns its ViewModelStore, and any other
 * index returns its default creation extras.
 */
package unnamed

import com.obtatro.app.ui.vod.VodDetailActivity

class VodDetailViewModelStoreProvider(
    val activity: VodDetailActivity,
    val index: Int
) : Callback0 {
    override fun invoke(): Any? {
        return when (index) {
            0 -> activity.viewModelStore
            else -> activity.defaultViewModelCreationExtras
        }
    }
}
