/*
 * Caches a producer's result behind a soft reference, so the garbage collector may clear it and a
 * later call then computes it again.
 */
package unnamed;

import java.lang.ref.SoftReference;

public final class SoftValueCache {

    public volatile SoftReference cachedValue = new SoftReference(null);

    /**
     * Synchronized, so only one caller runs the producer at a time; a null result is never kept
     * and is computed again on each call.
     */
    public final synchronized Object getOrCompute(Producer producer) {
        Object cachedObject = cachedValue.get();

        // Already initialized:
        if (cachedObject != null) {
            return cachedObject;
        }

        cachedObject = producer.invoke();

        // Cache for future access:
        cachedValue = new SoftReference<>(cachedObject);

        return cachedObject;
    }
}
