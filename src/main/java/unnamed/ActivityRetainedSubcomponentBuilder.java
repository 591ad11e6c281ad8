package unnamed;

import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;

/**
 * The app's builder type of the activity-retained component (Frame kind 15), bound by OBTATROApplication_HiltComponents.
 */
public interface ActivityRetainedSubcomponentBuilder extends ActivityRetainedComponentBuilder {
}
