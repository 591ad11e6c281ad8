package com.obtatro.app.data.repository;

import android.content.Context;

import com.obtatro.app.data.api.DriveApi;
import com.obtatro.app.data.local.PreferencesManager;

import okhttp3.OkHttpClient;
import javax.inject.Provider;

/**
 * Four providers are each resolved on every get(). Whether a new repository or a new OkHttpClient
 * appears each time depends on how those bindings are scoped.
 */
public final class DriveReportRepository_Factory implements Provider {
  private final Provider driveApiProvider;

  private final Provider okHttpClientProvider;

  private final Provider preferencesManagerProvider;

  private final Provider contextProvider;

  private DriveReportRepository_Factory(Provider driveApiProvider,
      Provider okHttpClientProvider,
      Provider preferencesManagerProvider,
      Provider contextProvider) {
    this.driveApiProvider = driveApiProvider;
    this.okHttpClientProvider = okHttpClientProvider;
    this.preferencesManagerProvider = preferencesManagerProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public DriveReportRepository get() {
    // okHttpClientProvider must yield an OkHttpClient, or this cast throws. The order is driveApi,
    // client, preferences, context, matching the constructor.
    return newInstance((DriveApi) driveApiProvider.get(), (OkHttpClient) okHttpClientProvider.get(),
        (PreferencesManager) preferencesManagerProvider.get(), (Context) contextProvider.get());
  }

  /**
   * Only way to build the factory; argument order matches the fields and the constructor.
   */
  public static DriveReportRepository_Factory create(Provider driveApiProvider,
      Provider okHttpClientProvider,
      Provider preferencesManagerProvider,
      Provider contextProvider) {
    return new DriveReportRepository_Factory(driveApiProvider, okHttpClientProvider, preferencesManagerProvider, contextProvider);
  }

  /**
   * Builds the repository directly from resolved dependencies, bypassing the providers.
   */
  public static DriveReportRepository newInstance(DriveApi driveApi, OkHttpClient okHttpClient,
      PreferencesManager preferencesManager, Context context) {
    return new DriveReportRepository(driveApi, okHttpClient, preferencesManager, context);
  }
}
