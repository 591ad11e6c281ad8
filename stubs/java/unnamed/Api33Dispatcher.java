package unnamed;

import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

/** Stand-in for a library internal: androidx.activity's OnBackPressedDispatcher.Api33Impl (the platform back callback). Only the members that BackPressedDispatcher calls. */
public class Api33Dispatcher {
    public static OnBackInvokedCallback createCallback(Object onBackInvoked) {
        return () -> {
        };
    }

    /**
     * This and unregister do nothing, unlike Api33Impl, which forwards both to the platform
     * dispatcher.
     */
    public static void register(OnBackInvokedDispatcher dispatcher, int priority, OnBackInvokedCallback callback) {
    }

    public static void unregister(OnBackInvokedDispatcher dispatcher, OnBackInvokedCallback callback) {
    }
}
