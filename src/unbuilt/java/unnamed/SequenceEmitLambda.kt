/*
 * Stamps idRef with the next value of the owner's atomic counter and runs the scope's
 * executeAndClose on the argument. When emitNotification is set, it then emits a Data notification
 * carrying that id.
 */
package unnamed

import java.util.concurrent.atomic.AtomicInteger

import kotlin.jvm.internal.Ref

class SequenceEmitLambda(
    val idRef: Ref.IntRef,
    val owner: DataStoreImpl,
    val argument: Any?,
    val emitNotification: Boolean
) {
    suspend operator fun invoke(scope: SuspendingCloseScope) {
        idRef.element = (owner.lockedCounter().counter.counter as AtomicInteger).incrementAndGet()
        scope.executeAndClose(argument)
        if (emitNotification) {
            owner.notifier.emit(Data(argument.hashCode(), idRef.element, argument))
        }
    }
}
