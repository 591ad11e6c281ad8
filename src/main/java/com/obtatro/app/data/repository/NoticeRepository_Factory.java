/*
 * Builds NoticeRepository from the NoticeApi held by its single provider. create() stores that
 * provider, and each get() resolves it and calls newInstance().
 */
package com.obtatro.app.data.repository;

import com.obtatro.app.data.api.NoticeApi;

import javax.inject.Provider;

public final class NoticeRepository_Factory implements Provider {
  private final Provider noticeApiProvider;

  private NoticeRepository_Factory(Provider noticeApiProvider) {
    this.noticeApiProvider = noticeApiProvider;
  }

  @Override
  public NoticeRepository get() {
    // The provider is resolved on each call, so the repository receives whatever NoticeApi
    // instance the provider's scope yields.
    return newInstance((NoticeApi) noticeApiProvider.get());
  }

  public static NoticeRepository_Factory create(Provider noticeApiProvider) {
    return new NoticeRepository_Factory(noticeApiProvider);
  }

  public static NoticeRepository newInstance(NoticeApi noticeApi) {
    return new NoticeRepository(noticeApi);
  }
}
