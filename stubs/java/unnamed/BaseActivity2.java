package unnamed;

/** Stand-in for a library internal: androidx.activity's ComponentActivity (its back-invoker observer hook, PendingRunnable type 1). Only the members that PendingRunnable calls. */
public class BaseActivity2 {
    public static void _access$addObserverForBackInvoker(BaseActivity2 activity, BackPressedDispatcher dispatcher) {
    }
}
