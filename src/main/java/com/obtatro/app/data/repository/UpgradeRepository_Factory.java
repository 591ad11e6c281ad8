/*
 * Builds UpgradeRepository from the UpgradeApi held by its single provider. create() stores that
 * provider, and each get() resolves it and calls newInstance().
 */
package com.obtatro.app.data.repository;

import com.obtatro.app.data.api.UpgradeApi;

import javax.inject.Provider;

public final class UpgradeRepository_Factory implements Provider {
  private final Provider upgradeApiProvider;

  private UpgradeRepository_Factory(Provider upgradeApiProvider) {
    this.upgradeApiProvider = upgradeApiProvider;
  }

  @Override
  public UpgradeRepository get() {
    // The provider is resolved anew on every call. A provider yielding something other than an
    // UpgradeApi throws ClassCastException here.
    return newInstance((UpgradeApi) upgradeApiProvider.get());
  }

  public static UpgradeRepository_Factory create(Provider upgradeApiProvider) {
    return new UpgradeRepository_Factory(upgradeApiProvider);
  }

  public static UpgradeRepository newInstance(UpgradeApi upgradeApi) {
    return new UpgradeRepository(upgradeApi);
  }
}
