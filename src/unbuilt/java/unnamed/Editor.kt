/*
 * Tracks one in-progress write to a disk-cache entry. getFile hands out the entry's file paths and
 * records which of them were requested, and commit finishes the edit. Both methods hold the
 * cache's lock and reject any use after commit.
 */
package unnamed

internal class Editor(
    private val cacheRef: DiskLruCache,
    private val entry: DiskCacheEntry
) {
    private var closed: Boolean = false
    /**
     * One flag per entry file, set when that file's path is handed out.
     */
    private val written = BooleanArray(2)

    fun commit(isNewEntry: Boolean) {
        synchronized(cacheRef.lock) {
            // A second commit throws IllegalStateException.
            check(!closed) { "editor is closed" }
            // Only the entry's current editor completes it. A stale editor just closes.
            if (entry.currentEditor == this) {
                cacheRef.complete(this, isNewEntry)
            }
            closed = true
        }
    }

    fun getFile(index: Int): Path {
        synchronized(cacheRef.lock) {
            check(!closed) { "editor is closed" }
            // The index must be 0 or 1, or this throws.
            written[index] = true
            val path = entry.files[index]
            ResultUtils.registerFile(cacheRef.registry, path)
            return path
        }
    }
}
