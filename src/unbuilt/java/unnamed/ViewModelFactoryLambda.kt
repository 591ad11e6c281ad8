/*
 * Provides a ViewModel factory lazily. Each call returns the default factory of the fragment's
 * host.
 */
package unnamed

import androidx.lifecycle.ViewModelProvider
import kotlin.jvm.internal.Lambda

class ViewModelFactoryLambda(
    val owner: MovieWallFragment
) : Lambda<ViewModelProvider.Factory>(0), Callback0<ViewModelProvider.Factory> {

    override fun invoke(): ViewModelProvider.Factory {
        return owner.requireHost().defaultViewModelProviderFactory
    }
}
