package unnamed;

import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.internal.GeneratedComponent;

/**
 * A service component (TaggedDelegate kind 12 builds it). The app has no service, so it holds no
 * bindings.
 */
public final class ServiceComponentImpl implements ServiceComponent, GeneratedComponent {
}
