/*
 * Supplies app-wide singletons to Hilt's SingletonComponent: a coroutine scope and a
 * PreferencesManager built from the application context and the Gson that NetworkModule provides.
 * Because both are @Singleton, every injection site shares one instance.
 */
package com.obtatro.app.di

import android.content.Context
import com.obtatro.app.data.local.PreferencesManager
import com.google.gson.Gson
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

@Module
@InstallIn(SingletonComponent::class)
object AppModule {

    /**
     * Long-lived scope with a SupervisorJob on the default dispatcher,
     * tied to the app process lifetime.
     */
    @Provides
    @Singleton
    fun provideApplicationScope(): CoroutineScope =
        CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /**
     * Takes the application context rather than a screen's, so this long-lived singleton does not
     * keep any activity alive.
     */
    @Provides
    @Singleton
    fun providePreferencesManager(
        @ApplicationContext context: Context,
        gson: Gson
    ): PreferencesManager = PreferencesManager(context, gson)
}
