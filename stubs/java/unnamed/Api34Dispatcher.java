package unnamed;

import android.window.OnBackInvokedCallback;

/** Stand-in for a library internal: androidx.activity's OnBackPressedDispatcher.Api34Impl (the platform back animation callback). Only the members that BackPressedDispatcher calls. */
public class Api34Dispatcher {
    /**
     * The returned callback calls none of the four lambdas, unlike Api34Impl's animation callback,
     * which forwards each.
     */
    public static OnBackInvokedCallback createCallback(Object onBackStarted, Object onBackProgressed, Object onBackInvoked, Object onBackCancelled) {
        return () -> {
        };
    }
}
