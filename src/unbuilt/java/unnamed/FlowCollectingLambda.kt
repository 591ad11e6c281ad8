/*
 * Runs one of three suspend bodies over a DataStoreImpl, chosen by kind. Kind 0 collects
 * owner.updates into StateLogCollector. Kind 1 reads the current value. Any other kind waits for
 * initialization to finish, then collects conflated changes from updateSource. Kind 0 and the
 * default return Unit once collection ends.
 */
package unnamed

import kotlinx.coroutines.flow.conflate

internal class FlowCollectingLambda(private val owner: DataStoreImpl, private val kind: Int) : suspend (Any?) -> Any? {
    override suspend fun invoke(receiver: Any?): Any? {
        when (kind) {
            0 -> {
                owner.updates.collect(StateLogCollector)
            }

            1 -> {
                val cache = owner.cache
                // A cached ResultTransportKey state is returned as it is, with no initialization
                // or reload.
                if (cache.state is ResultTransportKey) {
                    return cache.state
                }
                try {
                    owner.ensureInitialized()
                } catch (e: Throwable) {
                    // An initialization failure becomes a ReadException with code -1 instead of
                    // propagating.
                    return ReadException(e, -1)
                }
                return owner.reload(false)
            }

            else -> {
                owner.initializer.done.await()
                owner.updateSource().changes.conflate().collect(ConflateCollector(1, owner))
            }
        }
        return Unit
    }
}
