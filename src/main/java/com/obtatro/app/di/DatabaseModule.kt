/*
 * Builds the single Room database for the cache and exposes its CacheDao, so consumers get the DAO
 * without handling AppDatabase.
 */
package com.obtatro.app.di

import android.content.Context
import androidx.room.Room
import com.obtatro.app.data.local.db.AppDatabase
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import unnamed.CacheDao

@Module
@InstallIn(SingletonComponent::class)
object DatabaseModule {

    /**
     * When the schema version changes and no migration matches, Room drops all tables and
     * recreates them, so cached rows are lost instead of the app crashing.
     */
    @Provides
    @Singleton
    fun provideAppDatabase(@ApplicationContext context: Context): AppDatabase =
        Room.databaseBuilder(
            context,
            AppDatabase::class.java,
            "obtatro_cache.db"
        ).fallbackToDestructiveMigration(dropAllTables = true)
            .build()

    @Provides
    @Singleton
    fun provideCacheDao(db: AppDatabase): CacheDao = db.cacheDao()
}
