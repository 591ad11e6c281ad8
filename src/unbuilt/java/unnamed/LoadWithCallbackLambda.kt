/*
 * Bundles the callback and flags into LoaderCallbacks, then runs the loader's load with the same
 * forceReload flag.
 */
package unnamed

class LoadWithCallbackLambda(
    val callback: ((Any?) -> Unit)?,
    val loader: VodConnectionComponent,
    val forceReload: Boolean,
    val notifyOnly: Boolean
) {
    suspend operator fun invoke(): Any? {
        val callbacks = LoaderCallbacks(callback, loader, notifyOnly = notifyOnly, forceReload = forceReload)
        return loader.load(forceReload, callbacks)
    }
}
