/*
 * Supplies the owner's default ViewModelProvider.Factory on demand.
 */
package unnamed

import androidx.lifecycle.ViewModelProvider

internal class DefaultFactoryLambda(private val owner: OwnerHost) : Function0<ViewModelProvider.Factory> {
    /**
     * requireOwner is called on each invoke, not when this object is built.
     */
    override fun invoke(): ViewModelProvider.Factory = owner.requireOwner().defaultViewModelProviderFactory
}
