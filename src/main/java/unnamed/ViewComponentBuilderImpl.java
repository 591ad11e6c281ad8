/*
 * Hilt view-component builder that ignores the view it is given and returns a new empty component
 * from each build.
 */
package unnamed;

import android.view.View;

import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.internal.GeneratedComponent;

/**
 * Builds a view component. No view of the app is injected, so the component holds no bindings.
 */
public final class ViewComponentBuilderImpl implements ViewSubcomponentBuilder {
   @Override
   public ViewComponentBuilder view(View view) {
      // Returns itself so calls chain; the view is not stored.
      return this;
   }

   @Override
   public ViewComponent build() {
      return new ViewComponentImpl();
   }

   static final class ViewComponentImpl implements ViewComponent, GeneratedComponent {
   }
}
