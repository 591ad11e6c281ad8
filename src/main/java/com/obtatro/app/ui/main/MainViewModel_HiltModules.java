/*
 * Wraps a single key module kept in the activity-retained component, the Hilt scope that outlives
 * configuration changes. Both private constructors stop callers outside these classes from
 * creating instances.
 */
package com.obtatro.app.ui.main;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;

public final class MainViewModel_HiltModules {
  private MainViewModel_HiltModules() {
  }

  /**
   * Registers MainViewModel's key, so Hilt's view-model factory builds it.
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
