package unnamed;

import androidx.lifecycle.Lifecycle;

/** Stand-in for a library internal: androidx.activity's LifecycleOnBackPressedCancellable. Only the members that BackPressedDispatcher calls. */
public class LifecycleCallbackRegistration {
    /**
     * This adds no lifecycle observer, unlike the real cancellable, which does.
     */
    public LifecycleCallbackRegistration(BackPressedDispatcher dispatcher, Lifecycle lifecycle, DeferredFragmentTask callback) {
    }
}
