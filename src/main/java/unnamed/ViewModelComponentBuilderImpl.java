/*
 * Builder handed out for each view-model component; it holds the singleton and retained components
 * and discards the saved-state handle and lifecycle it is given.
 */
package unnamed;

import androidx.lifecycle.SavedStateHandle;

import dagger.hilt.android.ViewModelLifecycle;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;

/**
 * Builds the component in which Hilt's view-model factory makes one view model. The view models
 * take neither the saved state nor the lifecycle.
 */
public final class ViewModelComponentBuilderImpl implements ViewModelSubcomponentBuilder {
   private final SingletonComponentImpl singletonComponent;
   /**
    * Stored from the constructor; build does not pass it on.
    */
   private final ActivityRetainedComponentImpl activityRetainedComponent;

   public ViewModelComponentBuilderImpl(SingletonComponentImpl singletonComponent, ActivityRetainedComponentImpl activityRetainedComponent) {
      this.singletonComponent = singletonComponent;
      this.activityRetainedComponent = activityRetainedComponent;
   }

   @Override
   public ViewModelComponentBuilder savedStateHandle(SavedStateHandle handle) {
      return this;
   }

   @Override
   public ViewModelComponentBuilder viewModelLifecycle(ViewModelLifecycle viewModelLifecycle) {
      return this;
   }

   @Override
   public ViewModelComponent build() {
      // Each build makes a new component from the singleton component alone.
      return new ViewModelComponentImpl(this.singletonComponent);
   }
}
