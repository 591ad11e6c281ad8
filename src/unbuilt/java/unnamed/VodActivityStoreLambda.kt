/*
 * Returns the activity's ViewModel store for kind 0, and its default creation extras otherwise.
 */
package unnamed

import com.obtatro.app.ui.vod.VodActivity

class VodActivityStoreLambda(val activity: VodActivity, val kind: Int) : Callback0 {

    override fun invoke(): Any = when (kind) {
        0 -> activity.viewModelStore
        else -> activity.defaultViewModelCreationExtras
    }
}
