package unnamed;

import dagger.hilt.android.internal.builders.ViewComponentBuilder;

/**
 * The app's builder type of view components (ViewComponentBuilderImpl), bound by OBTATROApplication_HiltComponents.
 */
public interface ViewSubcomponentBuilder extends ViewComponentBuilder {
}
