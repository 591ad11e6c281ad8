/*
 * Builds the HTTP stack for the app's API interfaces. It defines OkHttpClient variants that differ
 * in timeouts, retry settings and dispatcher limits, Retrofit instances that pair a client with
 * either a scalar or a Gson converter, and the API proxies created from them. Every client gets a
 * retry interceptor followed by AuthHeaderInterceptor, which reads from PreferencesManager. The
 * default and live clients share one Dispatcher and ConnectionPool, while the EPG client has its
 * own smaller ones.
 */
package com.obtatro.app.di

import android.content.Context
import android.content.SharedPreferences
import com.obtatro.app.data.api.DriveApi
import com.obtatro.app.data.api.EpgApi
import com.obtatro.app.data.api.LiveApi
import com.obtatro.app.data.api.NoticeApi
import com.obtatro.app.data.api.UpgradeApi
import com.obtatro.app.data.api.VodApi
import com.obtatro.app.data.local.PreferencesManager
import com.obtatro.app.data.model.vod.VodCategoryTags
import com.obtatro.app.data.model.vod.VodCategoryTagsDeserializer
import com.obtatro.app.util.StringObfuscator
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import java.util.concurrent.TimeUnit
import javax.inject.Singleton
import okhttp3.ConnectionPool
import okhttp3.Dispatcher
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import unnamed.AuthHeaderInterceptor
import unnamed.RetryInterceptor
import unnamed.ScalarConverterFactory

@Module
@InstallIn(SingletonComponent::class)
object NetworkModule {

    /**
     * In seconds; used for connect, read and write on the default and EPG clients, and for writes
     * on the live client.
     */
    private const val TIMEOUT = 60L
    /**
     * A live response may stay silent for up to 600 seconds (10 minutes) between reads before it
     * fails, against 60 seconds elsewhere.
     */
    private const val LIVE_READ_TIMEOUT = 600L
    private const val LIVE_CONNECT_TIMEOUT = 120L

    /**
     * Evaluated once, when NetworkModule is first initialized; provideBaseUrl hands this same
     * string to every Retrofit builder.
     */
    private val BASE_URL: String = StringObfuscator.getBaseUrl()

    /**
     * Lazy, so one Dispatcher is created on first use and given to both the default and live
     * clients. Up to 128 async calls run at once, with at most 64 per host, and further calls wait
     * in its queue.
     */
    private val sharedDispatcher: Dispatcher by lazy {
        Dispatcher().apply {
            maxRequests = 128
            maxRequestsPerHost = 64
        }
    }
    /**
     * Keeps up to 16 idle connections and evicts each one after 5 idle minutes. It is shared like
     * the dispatcher, so both clients reuse connections to the same host.
     */
    private val sharedConnectionPool: ConnectionPool by lazy {
        ConnectionPool(16, 5, TimeUnit.MINUTES)
    }
    @Provides
    @Singleton
    fun provideBaseUrl(): String = BASE_URL

    /**
     * The VodCategoryTags deserializer applies wherever this Gson is injected, including the JSON
     * converter and PreferencesManager.
     */
    @Provides
    @Singleton
    fun provideGson(): Gson = GsonBuilder()
        .registerTypeAdapter(VodCategoryTags::class.java, VodCategoryTagsDeserializer())
        .create()

    /**
     * Default OkHttpClient: 60-second timeouts, the shared dispatcher and
     * connection pool, and the common interceptors.
     */
    @Provides
    @Singleton
    fun provideOkHttpClient(preferencesManager: PreferencesManager): OkHttpClient =
        OkHttpClient.Builder().apply {
            connectTimeout(TIMEOUT, TimeUnit.SECONDS)
            readTimeout(TIMEOUT, TimeUnit.SECONDS)
            writeTimeout(TIMEOUT, TimeUnit.SECONDS)
            // Because these instances are shared with the live client, async calls from both
            // clients together stay within the 128-request limit.
            dispatcher(sharedDispatcher)
            connectionPool(sharedConnectionPool)
            addCommonInterceptors(preferencesManager)
        }.build()

    /**
     * XML Retrofit built on the default client with [ScalarConverterFactory].
     */
    @Provides
    @Singleton
    fun provideXmlRetrofit(
        baseUrl: String,
        okHttpClient: OkHttpClient
    ): Retrofit = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(okHttpClient)
        .addConverterFactory(ScalarConverterFactory())
        .build()

    /**
     * XML Retrofit for Live TV, built on the live OkHttpClient.
     */
    @Provides
    @Singleton
    fun provideLiveXmlRetrofit(
        baseUrl: String,
        liveOkHttpClient: OkHttpClient // Separate OkHttp client with 5 retry cycles
    ): Retrofit = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(liveOkHttpClient)
        .addConverterFactory(ScalarConverterFactory())
        .build()

    /**
     * Separate OkHttpClient for Live TV: longer connect and read timeouts,
     * 5 retry cycles, and the shared Dispatcher and ConnectionPool.
     */
    @Provides
    @Singleton
    fun provideLiveOkHttpClient(preferencesManager: PreferencesManager): OkHttpClient =
        OkHttpClient.Builder().apply {
            connectTimeout(LIVE_CONNECT_TIMEOUT, TimeUnit.SECONDS)
            readTimeout(LIVE_READ_TIMEOUT, TimeUnit.SECONDS)
            writeTimeout(TIMEOUT, TimeUnit.SECONDS)
            dispatcher(sharedDispatcher) // Share dispatcher
            connectionPool(sharedConnectionPool) // Share connection pool
            addLiveInterceptors(preferencesManager)
        }.build()

    /**
     * Separate OkHttpClient for EPG with its own limited Dispatcher and a
     * small connection pool.
     */
    @Provides
    @Singleton
    fun provideEpgOkHttpClient(preferencesManager: PreferencesManager): OkHttpClient {
        // Limited dispatcher for EPG
        val limitedDispatcher = Dispatcher().apply {
            // EPG calls get their own queue, with at most 8 in flight and 4 per host, so bulk
            // guide fetches do not take slots from the shared dispatcher.
            maxRequests = 8
            maxRequestsPerHost = 4
        }

        return OkHttpClient.Builder().apply {
            connectTimeout(TIMEOUT, TimeUnit.SECONDS)
            readTimeout(TIMEOUT, TimeUnit.SECONDS)
            writeTimeout(TIMEOUT, TimeUnit.SECONDS)
            dispatcher(limitedDispatcher) // Limited dispatcher for EPG
            // Holds at most 2 idle connections and drops each after 30 idle seconds, so EPG bursts
            // do not keep sockets open long.
            connectionPool(ConnectionPool(2, 30, TimeUnit.SECONDS))
            addCommonInterceptors(preferencesManager)
        }.build()
    }

    /**
     * Parses response bodies with the Gson from provideGson instead of returning them as scalars.
     */
    @Provides
    @Singleton
    fun provideJsonRetrofit(
        baseUrl: String,
        okHttpClient: OkHttpClient,
        gson: Gson
    ): Retrofit = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(okHttpClient)
        .addConverterFactory(GsonConverterFactory.create(gson))
        .build()

    /**
     * Each of these APIs is created from the injected Retrofit, so it inherits that instance's
     * client and converter.
     */
    @Provides
    @Singleton
    fun provideLiveApi(retrofit: Retrofit): LiveApi =
        retrofit.create(LiveApi::class.java)

    /**
     * Builds a private Retrofit, used only for EpgApi, around the injected client and the scalar
     * converter.
     */
    @Provides
    @Singleton
    fun provideEpgApi(
        baseUrl: String,
        epgOkHttpClient: OkHttpClient
    ): EpgApi = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(epgOkHttpClient)
        .addConverterFactory(ScalarConverterFactory())
        .build()
        .create(EpgApi::class.java)

    @Provides
    @Singleton
    fun provideVodApi(retrofit: Retrofit): VodApi =
        retrofit.create(VodApi::class.java)

    @Provides
    @Singleton
    fun provideUpgradeApi(retrofit: Retrofit): UpgradeApi =
        retrofit.create(UpgradeApi::class.java)

    @Provides
    @Singleton
    fun provideNoticeApi(retrofit: Retrofit): NoticeApi =
        retrofit.create(NoticeApi::class.java)

    /**
     * No converter factory is added, so DriveApi methods can only use Retrofit's built-in body
     * types, such as ResponseBody or Unit.
     */
    @Provides
    @Singleton
    fun provideDriveApi(
        baseUrl: String,
        okHttpClient: OkHttpClient
    ): DriveApi = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(okHttpClient)
        .build()
        .create(DriveApi::class.java)

    /**
     * Opens the vod_player preferences file; MODE_PRIVATE keeps it readable only by this app.
     */
    @Provides
    @Singleton
    fun provideSharedPreferences(@ApplicationContext context: Context): SharedPreferences =
        context.getSharedPreferences("vod_player", Context.MODE_PRIVATE)

    /**
     * Retry is added before auth, and OkHttp runs application interceptors in the order they were
     * added. The retry interceptor is therefore outermost, so any attempt it sends down the chain
     * passes through AuthHeaderInterceptor again.
     */
    private fun OkHttpClient.Builder.addCommonInterceptors(preferencesManager: PreferencesManager) {
        addInterceptor(RetryInterceptor(maxRetries = 3, retryDelayMs = 1000L))
        addAcceptAndAuthInterceptor(preferencesManager)
    }

    /**
     * Live-TV variant: 5 retry cycles with a 2-second delay (vs 3 cycles
     * with a 1-second delay).
     */
    private fun OkHttpClient.Builder.addLiveInterceptors(preferencesManager: PreferencesManager) {
        // Combined with the live client's 600-second read timeout, more retries with longer gaps
        // let a stalled live call take much longer to fail than a default one.
        addInterceptor(RetryInterceptor(maxRetries = 5, retryDelayMs = 2000L))
        addAcceptAndAuthInterceptor(preferencesManager)
    }

    /**
     * Adds [AuthHeaderInterceptor] to the builder.
     */
    private fun OkHttpClient.Builder.addAcceptAndAuthInterceptor(preferencesManager: PreferencesManager) {
        // Both helper functions end here, so every client builds its auth interceptor from the
        // same PreferencesManager.
        addInterceptor(AuthHeaderInterceptor(preferencesManager))
    }
}
