/*
 * Builds EpgRepository from an EpgApi, a base URL string, a CacheDao and a Gson, each drawn from
 * its own provider. create() captures the four providers. get() resolves them on every call and
 * hands them to newInstance(), which can also be called directly with values already in hand.
 */
package com.obtatro.app.data.repository;

import com.obtatro.app.data.api.EpgApi;
import com.google.gson.Gson;

import unnamed.CacheDao;
import javax.inject.Provider;

public final class EpgRepository_Factory implements Provider {
  private final Provider epgApiProvider;

  /**
   * Supplies a plain String. Its binding must yield one, or the String cast in get() throws
   * ClassCastException.
   */
  private final Provider baseUrlProvider;

  private final Provider cacheDaoProvider;

  private final Provider gsonProvider;

  private EpgRepository_Factory(Provider epgApiProvider, Provider baseUrlProvider,
      Provider cacheDaoProvider, Provider gsonProvider) {
    this.epgApiProvider = epgApiProvider;
    this.baseUrlProvider = baseUrlProvider;
    this.cacheDaoProvider = cacheDaoProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public EpgRepository get() {
    return newInstance((EpgApi) epgApiProvider.get(), (String) baseUrlProvider.get(), (CacheDao) cacheDaoProvider.get(),
        (Gson) gsonProvider.get());
  }

  public static EpgRepository_Factory create(Provider epgApiProvider,
      Provider baseUrlProvider, Provider cacheDaoProvider,
      Provider gsonProvider) {
    return new EpgRepository_Factory(epgApiProvider, baseUrlProvider, cacheDaoProvider, gsonProvider);
  }

  public static EpgRepository newInstance(EpgApi epgApi, String baseUrl, CacheDao cacheDao,
      Gson gson) {
    return new EpgRepository(epgApi, baseUrl, cacheDao, gson);
  }
}
