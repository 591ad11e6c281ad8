/*
 * Runs a cleanup action picked by variant: 0 or 1 refreshes a BackPressedDispatcher's enabled
 * callbacks, and any other value cancels a RoomDatabase's coroutine scope and closes its
 * connection manager's resources.
 */
package unnamed

import kotlinx.coroutines.cancel

class UpdateCallbacksReference(private val variant: Int, private val receiver: Any) : Function0<Unit> {

    /**
     * Defaults to variant 1, the dispatcher branch.
     */
    constructor(receiver: Any) : this(1, receiver)

    override fun invoke(): Unit {
        when (this.variant) {
            0, 1 -> {
                (this.receiver as BackPressedDispatcher).updateEnabledCallbacks()
                return Unit
            }
            else -> {
                val database = this.receiver as RoomDatabase
                database.coroutineScope.cancel()
                database.internalTracker
                database.connectionManager.f.close()
                database.connectionManager.g?.close()
                return Unit
            }
        }
    }
}
