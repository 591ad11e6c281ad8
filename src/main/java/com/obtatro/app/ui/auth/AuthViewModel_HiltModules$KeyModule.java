package com.obtatro.app.ui.auth;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;

/**
 * Registers AuthViewModel's key in the activity-retained component, where Hilt looks up which view
 * models it manages.
 */
@InstallIn(ActivityRetainedComponent.class)
public final class AuthViewModel_HiltModules$KeyModule {
  private AuthViewModel_HiltModules$KeyModule() {
  }

  /**
   * The key is what counts here. The returned value carries no other data.
   */
  @HiltViewModelMap.KeySet
  public static boolean provide() {
    return true;
  }
}
