package com.obtatro.app.ui.auth;

import androidx.lifecycle.ViewModel;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;

public final class AuthViewModel_HiltModules {
  private AuthViewModel_HiltModules() {
  }

  /**
   * Abstract module; never instantiated, hence the private constructor.
   */
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Enters AuthViewModel into Hilt's view-model map. Without this, Hilt's view-model factory
     * cannot create it.
     */
    @HiltViewModelMap
    public abstract ViewModel binds(AuthViewModel vm);
  }

  /**
   * Registers AuthViewModel's key in the activity-retained component, where Hilt looks up which view
   * models it manages.
   */
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * The key is what counts here. The returned value carries no other data.
     */
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}
