/*
 * Holds a key module installed in the activity-retained component, whose HiltViewModelMap.KeySet
 * binding marks VodSearchViewModel as a view model that Hilt's factory may create.
 */
package com.obtatro.app.ui.vod;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;

public final class VodSearchViewModel_HiltModules {
  private VodSearchViewModel_HiltModules() {
  }

  /**
   * Registers VodSearchViewModel's key, so Hilt's view-model factory builds it.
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
