/*
 * Creates every app-wide singleton by integer id: provide wraps a call to build in DoubleCheck, so
 * each returned provider builds its value on the first get and returns that same instance
 * afterwards. build reads its dependencies through the component's provider fields, so one request
 * can build a whole chain, for example a repository pulling its API, which pulls a Retrofit, an
 * OkHttp client and PreferencesManager. The ids in the switch must match the ids the component
 * passes to provide; an unknown id fails with AssertionError.
 */
package unnamed;

import android.content.Context;

import com.google.gson.Gson;
import com.obtatro.app.data.api.DriveApi;
import com.obtatro.app.data.api.EpgApi;
import com.obtatro.app.data.api.LiveApi;
import com.obtatro.app.data.api.NoticeApi;
import com.obtatro.app.data.api.UpgradeApi;
import com.obtatro.app.data.api.VodApi;
import com.obtatro.app.data.local.PreferencesManager;
import com.obtatro.app.data.local.db.AppDatabase;
import com.obtatro.app.data.repository.AuthRepository_Factory;
import com.obtatro.app.data.repository.DriveReportRepository_Factory;
import com.obtatro.app.data.repository.EpgRepository_Factory;
import com.obtatro.app.data.repository.LiveRepository_Factory;
import com.obtatro.app.data.repository.NoticeRepository_Factory;
import com.obtatro.app.data.repository.UpgradeRepository_Factory;
import com.obtatro.app.data.repository.VodRepository_Factory;
import com.obtatro.app.di.AppModule;
import com.obtatro.app.di.DatabaseModule;
import com.obtatro.app.di.NetworkModule;

import dagger.internal.DoubleCheck;
import dagger.internal.Provider;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

/**
 * The singleton component's bindings by id (Dagger's fast-init switch): provide gives the cached
 * provider of one id, build makes its value from the component's other providers.
 */
public final class HashUtils {
   private HashUtils() {
   }

   public static ScopedProvider provide(SingletonComponentImpl component, int id) {
      // Nothing is built here; the lambda defers build until the first get.
      Provider<Object> binding = () -> build(component, id);
      // DoubleCheck locks on first creation, so concurrent first gets still produce one instance.
      return new ScopedProvider(DoubleCheck.provider(binding));
   }

   static Object build(SingletonComponentImpl c, int id) {
      // The context is taken for every id, whether or not that case uses it.
      Context context = ApplicationContextModule_ProvideContextFactory.provideContext(c.contextModule);
      NetworkModule network = NetworkModule.INSTANCE;
      switch (id) {
         case 0:
            // Drive reports take the OkHttp client from binding3Provider, the same client the
            // Drive API, JSON Retrofit and XML Retrofit use.
            return DriveReportRepository_Factory.newInstance((DriveApi) c.binding1Provider.get(),
                  (OkHttpClient) c.binding3Provider.get(), (PreferencesManager) c.preferencesManagerProvider.get(), context);
         case 1:
            return network.provideDriveApi((String) c.binding2Provider.get(), (OkHttpClient) c.binding3Provider.get());
         case 2:
            return network.provideBaseUrl();
         // One of three OkHttp clients; cases 9 and 14 build separate live and EPG clients, all
         // three from PreferencesManager.
         case 3:
            return network.provideOkHttpClient((PreferencesManager) c.preferencesManagerProvider.get());
         case 4:
            // PreferencesManager needs Gson, so getting it builds Gson first.
            return AppModule.INSTANCE.providePreferencesManager(context, (Gson) c.binding5Provider.get());
         case 5:
            return network.provideGson();
         case 6:
            // The live, EPG and VOD repositories share one CacheDao and one Gson through the
            // component's providers.
            return LiveRepository_Factory.newInstance((LiveApi) c.binding7Provider.get(),
                  (PreferencesManager) c.preferencesManagerProvider.get(), (CacheDao) c.cacheDaoProvider.get(), (Gson) c.binding5Provider.get());
         case 7:
            return network.provideLiveApi((Retrofit) c.binding8Provider.get());
         case 8:
            // The live XML Retrofit uses the client from binding9Provider, not the one from
            // binding3Provider.
            return network.provideLiveXmlRetrofit((String) c.binding2Provider.get(), (OkHttpClient) c.binding9Provider.get());
         case 9:
            return network.provideLiveOkHttpClient((PreferencesManager) c.preferencesManagerProvider.get());
         case 10:
            return DatabaseModule.INSTANCE.provideCacheDao((AppDatabase) c.binding11Provider.get());
         case 11:
            // The database needs only the application context.
            return DatabaseModule.INSTANCE.provideAppDatabase(context);
         case 12:
            return EpgRepository_Factory.newInstance((EpgApi) c.binding13Provider.get(), (String) c.binding2Provider.get(),
                  (CacheDao) c.cacheDaoProvider.get(), (Gson) c.binding5Provider.get());
         case 13:
            return network.provideEpgApi((String) c.binding2Provider.get(), (OkHttpClient) c.binding14Provider.get());
         case 14:
            return network.provideEpgOkHttpClient((PreferencesManager) c.preferencesManagerProvider.get());
         case 15:
            return VodRepository_Factory.newInstance((VodApi) c.binding16Provider.get(),
                  (PreferencesManager) c.preferencesManagerProvider.get(), (CacheDao) c.cacheDaoProvider.get(), (Gson) c.binding5Provider.get());
         case 16:
            // VodApi comes from the Retrofit in binding17Provider, the same one the notice API of
            // case 22 uses.
            return network.provideVodApi((Retrofit) c.binding17Provider.get());
         case 17:
            return network.provideJsonRetrofit((String) c.binding2Provider.get(), (OkHttpClient) c.binding3Provider.get(),
                  (Gson) c.binding5Provider.get());
         case 18:
            return UpgradeRepository_Factory.newInstance((UpgradeApi) c.binding19Provider.get());
         case 19:
            return network.provideUpgradeApi((Retrofit) c.binding20Provider.get());
         case 20:
            // An XML Retrofit over the same base-URL String and client as the JSON one of case 17.
            return network.provideXmlRetrofit((String) c.binding2Provider.get(), (OkHttpClient) c.binding3Provider.get());
         case 21:
            return NoticeRepository_Factory.newInstance((NoticeApi) c.binding22Provider.get());
         case 22:
            return network.provideNoticeApi((Retrofit) c.binding17Provider.get());
         case 23:
            // Auth needs only PreferencesManager and the context, with no network client.
            return AuthRepository_Factory.newInstance((PreferencesManager) c.preferencesManagerProvider.get(), context);
         case 24:
            return AppModule.INSTANCE.provideApplicationScope();
         default:
            // DoubleCheck stores only a value that was returned, so for an id without a case every
            // get throws again.
            throw new AssertionError(id);
      }
   }
}
