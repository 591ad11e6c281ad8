package unnamed;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/** Stand-in for a library internal: appcompat's ActivityRecreator lifecycle callbacks (the activity they wait for is target). Only the members that TaskRunnable calls. */
public class ActivityCallbacks implements Application.ActivityLifecycleCallbacks {
    public Object target;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    /**
     * All callbacks here are empty, unlike ActivityRecreator's LifecycleCheckCallbacks, which
     * tracks the target's start, pause and destroy.
     */
    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
