/*
 * Builds AuthRepository instances from a PreferencesManager and a Context, each supplied by its
 * own provider. create() stores the two providers. Each get() resolves both of them and passes
 * them to newInstance(), which calls the constructor directly.
 */
package com.obtatro.app.data.repository;

import android.content.Context;

import com.obtatro.app.data.local.PreferencesManager;

import javax.inject.Provider;

public final class AuthRepository_Factory implements Provider {
  private final Provider preferencesManagerProvider;

  private final Provider contextProvider;

  private AuthRepository_Factory(Provider preferencesManagerProvider,
      Provider contextProvider) {
    this.preferencesManagerProvider = preferencesManagerProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public AuthRepository get() {
    // The providers are raw, so each result is cast here. A provider that yields the wrong type
    // throws ClassCastException at this point rather than at create().
    return newInstance((PreferencesManager) preferencesManagerProvider.get(), (Context) contextProvider.get());
  }

  public static AuthRepository_Factory create(Provider preferencesManagerProvider,
      Provider contextProvider) {
    return new AuthRepository_Factory(preferencesManagerProvider, contextProvider);
  }

  public static AuthRepository newInstance(PreferencesManager preferencesManager, Context context) {
    return new AuthRepository(preferencesManager, context);
  }
}
