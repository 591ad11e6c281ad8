package unnamed;

import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;

/**
 * The app's builder type of components of views inside fragments (no view of the app is injected), bound by OBTATROApplication_HiltComponents.
 */
public interface ViewWithFragmentSubcomponentBuilder extends ViewWithFragmentComponentBuilder {
}
