package unnamed;

/** Stand-in for a library internal: lifecycle-runtime's DispatchQueue (internal there), its enqueue step (PendingRunnable type 3). Only the members that PendingRunnable calls. */
public class DispatchQueue {
    public static void a(DispatchQueue queue, Runnable runnable) {
    }
}
