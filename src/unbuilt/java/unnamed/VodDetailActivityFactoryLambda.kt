/*
 * Adapts one VodDetailActivity to Kotlin's () -> ViewModelProvider.Factory function type, reading
 * the factory from the activity on every call.
 */
package unnamed

import androidx.lifecycle.ViewModelProvider
import com.obtatro.app.ui.vod.VodDetailActivity

/**
 * Returns the activity's default ViewModel factory each time it is invoked.
 */
internal class VodDetailActivityFactoryLambda(private val activity: VodDetailActivity) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        return activity.getDefaultViewModelProviderFactory()
    }
}
