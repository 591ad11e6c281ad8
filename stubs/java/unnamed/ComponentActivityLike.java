package unnamed;

/** Stand-in for a library internal: androidx.activity's ComponentActivity (its back-invoker observer hook, PendingRunnable type 1). Only the members that PendingRunnable calls. */
public class ComponentActivityLike {
    public static void _access$addObserverForBackInvoker(ComponentActivityLike activity, BackPressedDispatcher dispatcher) {
    }
}
