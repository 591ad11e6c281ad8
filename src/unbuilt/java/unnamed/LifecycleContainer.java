/*
 * Pairs a lifecycle with one observer and registers that observer on construction. Reassigning
 * observer later does not re-register anything.
 */
package unnamed;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

public final class LifecycleContainer {
    public final Lifecycle lifecycle;
    public LifecycleEventObserver observer;

    public LifecycleContainer(Lifecycle lifecycle, LifecycleEventObserver observer) {
        this.lifecycle = lifecycle;
        this.observer = observer;
        lifecycle.addObserver(observer);
    }
}
