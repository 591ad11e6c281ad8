package unnamed;

import kotlinx.coroutines.CancellableContinuation;

/** Stand-in for a library internal: kotlinx-coroutines-android's HandlerContext (internal there), its resume step (PendingRunnable type 5). Only the members that PendingRunnable calls. */
public class HandlerContext {
    public static void e(CancellableContinuation<?> continuation, HandlerContext context) {
    }
}
