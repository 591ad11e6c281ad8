package unnamed

import kotlin.jvm.internal.Lambda

/**
 * With id 0 this returns the connection's coordinator. Any other id builds a new SuspendOwner for
 * the storage file.
 */
class ProviderLazyInitializer(
    @JvmField val owner: DataStoreImpl,
    @JvmField val id: Int
) : Lambda<Any?>(0), Callback0 {
    override fun invoke(): Any? {
        return when (id) {
            0 -> (owner.connectionLazy.value as SuspendOwner).coordinator
            else -> {
                val storage = owner.storage
                // The canonical path is the key, so different spellings of the same file collide.
                val absolutePath = storage.canonicalPath.value.pathBytes.asString()
                // Only one connection may be open per file at a time.
                synchronized(StorageBackend.activeFilesLock) {
                    val activeFiles = StorageBackend.activeFiles
                    // The check and the add share one lock, so two initializers cannot both pass
                    // for the same path.
                    check(!activeFiles.contains(absolutePath)) {
                        "There are multiple DataStores active for the same file: $absolutePath. You should " +
                                        "either maintain your DataStore as a singleton or confirm that there is no " +
                                        "two DataStore's active on the same file (by confirming that the scope is " +
                                        "cancelled)."
                    }
                    activeFiles.add(absolutePath)
                }
                SuspendOwner(
                    storage.fileSystem,
                    storage.canonicalPath.value,
                    storage.serializer,
                    storage.coordinatorProducer.invoke(storage.canonicalPath.value, storage.fileSystem),
                    StorageCloseCallback(storage, 1)
                )
            }
        }
    }
}
