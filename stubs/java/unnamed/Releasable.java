package unnamed;

/** Stand-in for a library internal: a serial executor's release step (PendingRunnable types 0 and 11). Only the members that PendingRunnable calls. */
public interface Releasable {
    void release();
}
