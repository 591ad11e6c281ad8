package unnamed

import java.util.concurrent.CancellationException

/**
 * Fails the pending update when the DataStore scope is cancelled, using the given cause
 * or a [CancellationException] when there is none.
 */
internal object DataStoreCancelHandler : (DeferredTask, Throwable?) -> UnitResult {
    override fun invoke(task: DeferredTask, e: Throwable?): UnitResult {
        // Fails the pending result instead of leaving it incomplete. A null cause is replaced with
        // a CancellationException.
        task.result.completeExceptionally(
            e ?: CancellationException("DataStore scope was cancelled before updateData could complete")
        )
        return UnitResult
    }
}
