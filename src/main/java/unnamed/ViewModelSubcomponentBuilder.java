package unnamed;

import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;

/**
 * The app's builder type of view-model components (ViewModelComponentBuilderImpl), bound by OBTATROApplication_HiltComponents.
 */
public interface ViewModelSubcomponentBuilder extends ViewModelComponentBuilder {
}
