package unnamed

/**
 * Two lambdas of [OkioStorage]. Kind 0 produces the storage path and requires it to be
 * absolute; any other kind removes the storage's path from the set of active files.
 */
class StorageLambda(
    private val storage: OkioStorage,
    private val kind: Int
) : Function0<Any> {
    override fun invoke(): Any {
        when (kind) {
            0 -> {
                val producePath = storage.producePath
                val path = producePath.invoke() as Path
                // A root length of -1 means the path has no root. Relative paths are rejected
                // here.
                if (PathUtil.rootLength(path) == -1) {
                    throw IllegalStateException("OkioStorage requires absolute paths, but did not get an absolute path from producePath = " + producePath + ", instead got " + path)
                }
                return SocketPlatform.fromString(path.bytes.utf8(), true)
            }
            else -> {
                // activeFiles and its lock belong to OkioStorage and are shared by all instances,
                // so removal happens under that lock.
                synchronized(OkioStorage.activeFilesLock) {
                    OkioStorage.activeFiles.remove((storage.canonicalPath.value as Path).bytes.utf8())
                }
                return Unit
            }
        }
    }
}
