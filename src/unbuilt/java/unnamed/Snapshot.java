/*
 * Counts as one lock on a disk cache entry until it is closed. close does its work only once:
 * under the cache lock it decrements the entry's lockingSnapshotCount. When the last snapshot
 * closes on a zombie entry, close removes that entry.
 */
package unnamed;

public final class Snapshot implements AutoCloseable {
    public final DiskLruCache cache;
    public final CacheEntry entry;
    public boolean closed;

    public Snapshot(DiskLruCache cache, CacheEntry entry) {
        this.cache = cache;
        this.entry = entry;
    }

    @Override
    public final void close() {
        if (this.closed) {
            return;
        }
        this.closed = true;
        DiskLruCache diskCache = this.cache;
        synchronized (diskCache.lock) {
            CacheEntry cacheEntry = this.entry;
            int count = cacheEntry.lockingSnapshotCount - 1;
            cacheEntry.lockingSnapshotCount = count;
            if (count == 0 && cacheEntry.zombie) {
                diskCache.removeEntry(cacheEntry);
            }
        }
    }
}
