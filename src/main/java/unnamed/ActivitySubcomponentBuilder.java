/*
 * Builder that creates activity components sharing the singleton and activity-retained components
 * it was constructed with.
 */
package unnamed;

import android.app.Activity;

import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;

/**
 * Builds the activity component (ActivityComponentImpl) of one activity; Hilt's
 * ActivityComponentManager asks the retained component for it.
 */
public final class ActivitySubcomponentBuilder implements ActivityComponentBuilder {
   private final SingletonComponentImpl singletonComponent;
   private final ActivityRetainedComponentImpl activityRetainedComponent;

   public ActivitySubcomponentBuilder(SingletonComponentImpl singletonComponent, ActivityRetainedComponentImpl activityRetainedComponent) {
      this.singletonComponent = singletonComponent;
      this.activityRetainedComponent = activityRetainedComponent;
   }

   @Override
   public ActivityComponentBuilder activity(Activity activity) {
      // The activity is not stored, so every component this builder produces is the same whatever
      // activity was passed.
      return this;
   }

   @Override
   public ActivityComponent build() {
      // Each call creates a new component; calling build twice gives two separate components.
      return new ActivityComponentImpl(this.singletonComponent, this.activityRetainedComponent);
   }
}
