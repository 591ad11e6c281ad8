/*
 * Builds VodRepository from a VodApi, a PreferencesManager, a CacheDao and a Gson. create()
 * captures one provider for each dependency. Every get() resolves all four and forwards them to
 * newInstance() in constructor order. Whether repeated get() calls share dependencies depends on
 * how those providers are scoped.
 */
package com.obtatro.app.data.repository;

import com.obtatro.app.data.api.VodApi;
import com.obtatro.app.data.local.PreferencesManager;
import com.google.gson.Gson;

import unnamed.CacheDao;
import javax.inject.Provider;

public final class VodRepository_Factory implements Provider {
  private final Provider vodApiProvider;

  private final Provider preferencesManagerProvider;

  private final Provider cacheDaoProvider;

  private final Provider gsonProvider;

  private VodRepository_Factory(Provider vodApiProvider,
      Provider preferencesManagerProvider, Provider cacheDaoProvider,
      Provider gsonProvider) {
    this.vodApiProvider = vodApiProvider;
    this.preferencesManagerProvider = preferencesManagerProvider;
    this.cacheDaoProvider = cacheDaoProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public VodRepository get() {
    // The raw providers are cast here. A provider yielding the wrong type throws
    // ClassCastException on this call rather than at create().
    return newInstance((VodApi) vodApiProvider.get(), (PreferencesManager) preferencesManagerProvider.get(),
        (CacheDao) cacheDaoProvider.get(), (Gson) gsonProvider.get());
  }

  public static VodRepository_Factory create(Provider vodApiProvider,
      Provider preferencesManagerProvider, Provider cacheDaoProvider,
      Provider gsonProvider) {
    return new VodRepository_Factory(vodApiProvider, preferencesManagerProvider, cacheDaoProvider, gsonProvider);
  }

  /**
   * Bypasses the providers, letting callers construct the repository directly from values they
   * already hold.
   */
  public static VodRepository newInstance(VodApi vodApi,
      PreferencesManager preferencesManager, CacheDao cacheDao, Gson gson) {
    return new VodRepository(vodApi, preferencesManager, cacheDao, gson);
  }
}
