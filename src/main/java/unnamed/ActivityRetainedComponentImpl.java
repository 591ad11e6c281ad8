/*
 * Activity-retained Hilt component that keeps the singleton component and passes it, together with
 * itself, to every activity component builder it creates. It also owns one RetainedLifecycleImpl,
 * which Hilt's retained-component manager reaches through the lifecycle entry point.
 */
package unnamed;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.lifecycle.RetainedLifecycleImpl;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.internal.GeneratedComponent;

/**
 * The component that outlives an activity's configuration changes (kept by Hilt's
 * ActivityRetainedComponentManager in a view model); it builds the activity components.
 */
public final class ActivityRetainedComponentImpl implements ActivityRetainedComponent,
      ActivityComponentManager.ActivityComponentBuilderEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint, GeneratedComponent {
   public final SingletonComponentImpl singletonComponent;
   /**
    * One lifecycle per retained component, so listeners added to it are tied to this component
    * rather than to any single activity instance.
    */
   private final RetainedLifecycleImpl lifecycle = new RetainedLifecycleImpl();

   public ActivityRetainedComponentImpl(SingletonComponentImpl singletonComponent) {
      this.singletonComponent = singletonComponent;
   }

   @Override
   public ActivityComponentBuilder activityComponentBuilder() {
      // Returns a new builder on every call. Every activity component built from it shares this
      // retained component and its singleton parent.
      return new ActivitySubcomponentBuilder(this.singletonComponent, this);
   }

   @Override
   public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
      return this.lifecycle;
   }
}
