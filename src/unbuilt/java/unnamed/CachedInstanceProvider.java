package unnamed;

import android.content.Context;

import java.util.concurrent.atomic.AtomicReference;

public final class CachedInstanceProvider {
    public static final CachedInstanceProvider INSTANCE = new CachedInstanceProvider();
    public static final AtomicReference instanceRef = new AtomicReference(null);

    /**
     * Lazily publishes one shared LoaderInstance. The slot may instead hold a LoaderFactory, which
     * then builds it.
     */
    public static final LoaderInstance getInstance(Context context) {
        LoaderInstance newLoader;
        CachedInstanceProvider.INSTANCE.getClass();
        AtomicReference atomicReference = CachedInstanceProvider.instanceRef;
        Object cached = atomicReference.get();
        LoaderInstance loader = cached instanceof LoaderInstance ? (LoaderInstance) cached : null;
        if (loader != null) {
            return loader;
        }
        LoaderInstance created = null;
        while (true) {
            Object current = atomicReference.get();
            loader = current instanceof LoaderInstance ? (LoaderInstance) current : null;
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
                if (atomicReference.compareAndSet(current, loader)) {
                    return loader;
                }
            } while (atomicReference.get() == current);
        }
    }
}
