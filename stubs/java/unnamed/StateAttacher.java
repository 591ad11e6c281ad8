package unnamed;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.savedstate.SavedStateRegistryOwner;

/** Stand-in for a library internal: lifecycle-viewmodel-savedstate's SavedStateHandleAttacher. Only the members that SwitchedSupplier calls. */
public class StateAttacher implements LifecycleEventObserver {
    public StateAttacher(SavedStateRegistryOwner owner) {
    }

    /**
     * This ignores every event, unlike the real attacher, which requires ON_CREATE, then
     * unregisters itself and restores state.
     */
    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
    }
}
