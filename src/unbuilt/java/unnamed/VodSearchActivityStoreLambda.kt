/*
 * One Function0 class stands for either of two ViewModel-setup suppliers of the activity, picked
 * by the constructor's kind and read afresh per call.
 */
package unnamed

import com.obtatro.app.ui.vod.VodSearchActivity

class VodSearchActivityStoreLambda(private val activity: VodSearchActivity, private val kind: Int) : Function0<Any> {
    override fun invoke(): Any {
        return when (kind) {
            // Kind 0 returns the store. Any other value returns the creation extras.
            0 -> activity.viewModelStore
            else -> activity.defaultViewModelCreationExtras
        }
    }
}
