/*
 * Builds LiveRepository from a LiveApi, a PreferencesManager, a CacheDao and a Gson. create()
 * captures one provider for each dependency. Every get() resolves all four anew and forwards them
 * to newInstance() in constructor order. Whether repeated get() calls share dependencies depends
 * on how those providers are scoped.
 */
package com.obtatro.app.data.repository;

import com.obtatro.app.data.api.LiveApi;
import com.obtatro.app.data.local.PreferencesManager;
import com.google.gson.Gson;

import unnamed.CacheDao;
import javax.inject.Provider;

public final class LiveRepository_Factory implements Provider {
  private final Provider liveApiProvider;

  private final Provider preferencesManagerProvider;

  private final Provider cacheDaoProvider;

  private final Provider gsonProvider;

  private LiveRepository_Factory(Provider liveApiProvider,
      Provider preferencesManagerProvider, Provider cacheDaoProvider,
      Provider gsonProvider) {
    this.liveApiProvider = liveApiProvider;
    this.preferencesManagerProvider = preferencesManagerProvider;
    this.cacheDaoProvider = cacheDaoProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public LiveRepository get() {
    // Each cast trusts the type its provider yields. A mismatch surfaces here as a
    // ClassCastException, not earlier at create().
    return newInstance((LiveApi) liveApiProvider.get(), (PreferencesManager) preferencesManagerProvider.get(),
        (CacheDao) cacheDaoProvider.get(), (Gson) gsonProvider.get());
  }

  public static LiveRepository_Factory create(Provider liveApiProvider,
      Provider preferencesManagerProvider, Provider cacheDaoProvider,
      Provider gsonProvider) {
    return new LiveRepository_Factory(liveApiProvider, preferencesManagerProvider, cacheDaoProvider, gsonProvider);
  }

  /**
   * Bypasses the providers, letting callers construct the repository directly from values they
   * already hold.
   */
  public static LiveRepository newInstance(LiveApi liveApi,
      PreferencesManager preferencesManager, CacheDao cacheDao, Gson gson) {
    return new LiveRepository(liveApi, preferencesManager, cacheDao, gson);
  }
}
