package com.obtatro.app.ui.auth;

import androidx.lifecycle.ViewModel;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;

/**
 * Abstract module; never instantiated, hence the private constructor.
 */
@InstallIn(ViewModelComponent.class)
public abstract class AuthViewModel_HiltModules$BindsModule {
  private AuthViewModel_HiltModules$BindsModule() {
  }

  /**
   * Enters AuthViewModel into Hilt's view-model map. Without this, Hilt's view-model factory
   * cannot create it.
   */
  @HiltViewModelMap
  public abstract ViewModel binds(AuthViewModel vm);
}
