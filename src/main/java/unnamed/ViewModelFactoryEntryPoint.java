/*
 * Abstract Hilt component type that joins the ViewModel component, the ViewModel factories entry
 * point and the generated-component marker, and declares no members of its own.
 */
package unnamed;

import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.internal.GeneratedComponent;

public abstract class ViewModelFactoryEntryPoint implements ViewModelComponent, HiltViewModelFactory.ViewModelFactoriesEntryPoint,
      GeneratedComponent {
}
