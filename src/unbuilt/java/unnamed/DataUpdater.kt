/*
 * Applies a change to shared data under a mutex before initialization completes, writing the
 * result to the store and the shared reference only when it differs from the current value, then
 * returning the current value.
 */
package unnamed

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class DataUpdater<T>(
    private val lock: Mutex,
    private val initialized: Ref.BooleanRef,
    private val dataRef: Ref.ObjectRef<T>,
    private val store: DataStoreImpl<T>
) : InitializerApi<T> {
    suspend fun updateData(change: LoadCategoryCoroutine<T, T>): T =
        lock.withLock {
            // Throws IllegalStateException once initialization is marked done.
            check(!initialized.element) {
                "InitializerApi.updateData should not be called after initialization is" +
                        " complete."
            }
            val newData = change.invoke(dataRef.element)
            if (newData != dataRef.element) {
                store.writeData(newData, false)
                dataRef.element = newData
            }
            dataRef.element
        }
}
