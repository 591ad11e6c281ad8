/*
 * Meets Hilt's fragment builder contract without bindings: the fragment is ignored and each build
 * returns a new empty component.
 */
package unnamed;

import androidx.fragment.app.Fragment;

import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.internal.GeneratedComponent;

/**
 * Builds a fragment component. No fragment of the app is injected, so the component holds no
 * bindings.
 */
public final class FragmentComponentBuilderImpl implements FragmentSubcomponentBuilder {
   /**
    * Public and never read here; build uses none of the three fields.
    */
   public SingletonComponentImpl singletonComponent;
   public ActivityRetainedComponentImpl activityRetainedComponent;
   public ActivityComponentImpl activityComponent;

   @Override
   public FragmentComponentBuilder fragment(Fragment fragment) {
      // Returns itself so the call chains to build.
      return this;
   }

   @Override
   public FragmentComponent build() {
      return new FragmentComponentImpl();
   }

   static final class FragmentComponentImpl implements FragmentComponent, GeneratedComponent {
   }
}
