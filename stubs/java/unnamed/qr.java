package unnamed;

import java.util.concurrent.ThreadPoolExecutor;

/** Stand-in for a library internal: emoji2's background metadata load task (R8 name qr). Only the members that TaggedDelegate calls. */
public class qr implements Runnable {
    public qr(Object loader, ew callback, ThreadPoolExecutor executor, int kind) {
    }

    @Override
    public void run() {
    }
}
