/*
 * Keeps one ImageLoader per process in a static AtomicReference and hands it out. getInstance
 * reads the slot and returns a loader that is already there. Otherwise it builds one from a
 * LoaderFactory found in the slot, or from the default provider, and publishes it with
 * compare-and-set.
 */
package unnamed;

import android.content.Context;

import java.util.concurrent.atomic.AtomicReference;

public final class SingletonImageLoader {
    public static final SingletonImageLoader INSTANCE = new SingletonImageLoader();
    /**
     * Holds null, a LoaderFactory or an ImageLoader. getInstance replaces the first two with a
     * loader.
     */
    public static final AtomicReference instanceRef = new AtomicReference(null);

    /**
     * Lazily publishes one shared ImageLoader. The slot may instead hold a LoaderFactory, which
     * then builds it.
     */
    public static final ImageLoader getInstance(Context context) {
        ImageLoader newLoader;
        SingletonImageLoader.INSTANCE.getClass();
        AtomicReference atomicReference = SingletonImageLoader.instanceRef;
        Object cached = atomicReference.get();
        // Fast path: a loader that is already published is returned without building anything.
        ImageLoader loader = cached instanceof ImageLoader ? (ImageLoader) cached : null;
        if (loader != null) {
            return loader;
        }
        ImageLoader created = null;
        while (true) {
            Object current = atomicReference.get();
            loader = current instanceof ImageLoader ? (ImageLoader) current : null;
            if (loader == null) {
                // Built at most once per call and reused across retries.
                if (created == null) {
                    // The application context is used, so the cached loader never holds an
                    // activity context.
                    Context applicationContext = context.getApplicationContext();
                    LoaderFactory factory = current instanceof LoaderFactory ? (LoaderFactory) current : null;
                    if (factory == null) {
                        newLoader = DefaultLoaderProvider.DEFAULT.newInstance(applicationContext);
                    } else {
                        newLoader = factory.create(applicationContext);
                    }
                    created = newLoader;
                }
                loader = created;
            }
            // Retry only while the slot is unchanged. If another thread swapped it, reread, so an
            // already published loader wins.
            do {
                // When the slot already held a loader, current and loader are the same object, so
                // the swap succeeds and returns it. A loader this call built but failed to publish
                // is dropped.
                if (atomicReference.compareAndSet(current, loader)) {
                    return loader;
                }
            } while (atomicReference.get() == current);
        }
    }
}
