/*
 * Returns the activity's ViewModel store for kind 0, and its default creation extras otherwise.
 */
package unnamed

import com.obtatro.app.ui.main.MainActivity

class MainActivityStoreLambda(val activity: MainActivity, val kind: Int) : Callback0 {

    override fun invoke(): Any = when (kind) {
        0 -> activity.viewModelStore
        else -> activity.defaultViewModelCreationExtras
    }
}
