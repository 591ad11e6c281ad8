package unnamed

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/** Runs the pending listeners against a shared updater, then marks it closed under the mutex and wraps the resulting value. */
suspend fun dispatchListeners(
    category: DataStoreImpl,
    holder: ListenerHolder,
): Data {
    val mutex = Mutex()
    var closedValue = Ref.BooleanRef()
    var result = Ref.ObjectRef<Any?>()
    result.element = category.loadValue(true).data

    val dataUpdater = DataUpdater(mutex, closedValue, result, category)

    holder.listeners?.forEach { it(dataUpdater) }
    // Cleared so these listeners do not run again on a later dispatch.
    holder.listeners = null

    // Set under the same mutex the updater was given, so this flag change is ordered with its
    // locked sections.
    mutex.withLock { closedValue.element = true }

    val data = result.element
    return Data(
        data?.hashCode() ?: 0,
        category.lockedCounter().count(),
        data,
    )
}
