package unnamed;

import dagger.hilt.android.internal.builders.FragmentComponentBuilder;

/**
 * The app's builder type of fragment components (FragmentComponentBuilderImpl), bound by OBTATROApplication_HiltComponents.
 */
public interface FragmentSubcomponentBuilder extends FragmentComponentBuilder {
}
