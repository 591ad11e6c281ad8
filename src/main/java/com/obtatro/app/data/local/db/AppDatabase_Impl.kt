/*
 * A concrete Room database that creates one CacheDao_Impl lazily, tracks invalidation for the
 * "cache" table and hands opening to AppDatabaseOpenHelper. It declares no auto-migrations, shadow
 * tables or views.
 */
package com.obtatro.app.data.local.db

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import unnamed.AppDatabaseOpenHelper
import unnamed.CacheDao
import unnamed.CacheDao_Impl
import kotlin.reflect.KClass

class AppDatabase_Impl : AppDatabase() {
    /**
     * The DAO is built on the first cacheDao() call and then reused. The default lazy mode
     * synchronizes that first creation across threads.
     */
    private val cacheDaoLazy = lazy {
        CacheDao_Impl(this)
    }

    override fun createInvalidationTracker(): InvalidationTracker {
        val shadowTablesMap = LinkedHashMap<String, String>()
        val viewTablesMap = LinkedHashMap<String, MutableSet<String>>()
        // Both maps are empty, so "cache" has no shadow tables and no views that depend on it.
        return InvalidationTracker(this, shadowTablesMap, viewTablesMap, "cache")
    }

    override fun createOpenDelegate(): RoomOpenDelegate {
        return AppDatabaseOpenHelper(this)
    }

    override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
        val map = LinkedHashMap<KClass<*>, List<KClass<*>>>()
        // CacheDao is registered with an empty list, so it needs no type converters.
        map[CacheDao::class] = emptyList()
        return map
    }

    override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
        return LinkedHashSet()
    }

    override fun createAutoMigrations(autoMigrationsMap: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
        return ArrayList()
    }

    override fun clearAllTables() {
        // Deletes every row from cache. The false argument is the foreign-key flag.
        performClear(false, "cache")
    }

    override fun cacheDao(): CacheDao {
        return cacheDaoLazy.value
    }
}
