package unnamed;

import dagger.hilt.android.internal.builders.ServiceComponentBuilder;

/**
 * The app's builder type of service components (TaggedDelegate kind 12), bound by OBTATROApplication_HiltComponents.
 */
public interface ServiceSubcomponentBuilder extends ServiceComponentBuilder {
}
