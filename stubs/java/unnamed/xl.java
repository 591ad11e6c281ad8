package unnamed;

import java.util.concurrent.ThreadFactory;

/** Stand-in for a library internal: emoji2's named thread factory (R8 name xl). Only the members that TaggedDelegate calls. */
public class xl implements ThreadFactory {
    public xl(String name) {
    }

    @Override
    public Thread newThread(Runnable runnable) {
        return new Thread(runnable);
    }
}
