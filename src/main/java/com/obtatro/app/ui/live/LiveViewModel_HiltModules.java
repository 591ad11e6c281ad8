/*
 * Wraps a single key module kept in the activity-retained component, the Hilt scope that outlives
 * configuration changes. Both private constructors stop callers outside these classes from
 * creating instances.
 */
package com.obtatro.app.ui.live;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;

public final class LiveViewModel_HiltModules {
  private LiveViewModel_HiltModules() {
  }

  /**
   * Registers LiveViewModel's key, so Hilt's view-model factory builds it.
   */
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}
