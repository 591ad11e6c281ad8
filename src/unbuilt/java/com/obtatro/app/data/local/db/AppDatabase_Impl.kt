package com.obtatro.app.data.local.db

import unnamed.AppDatabaseOpenHelper
import unnamed.CacheDao
import unnamed.CacheDao_Impl
import unnamed.oc0
import unnamed.zv
import kotlin.reflect.KClass

class AppDatabase_Impl : AppDatabase() {
    /**
     * Built once on first use, then the same instance is returned on every call.
     */
    private val cacheDaoLazy = lazy {
        CacheDao_Impl(this)
    }

    override fun b(): oc0 {
        val shadowTablesMap = LinkedHashMap<String, String>()
        val viewTablesMap = LinkedHashMap<String, MutableSet<String>>()
        // Only the "cache" table is tracked; the shadow and view maps are empty.
        return oc0(this, shadowTablesMap, viewTablesMap, "cache")
    }

    override fun c(): zv {
        return AppDatabaseOpenHelper(this)
    }

    override fun e(): LinkedHashMap<KClass<*>, List<KClass<*>>> {
        val map = LinkedHashMap<KClass<*>, List<KClass<*>>>()
        map[CacheDao::class] = emptyList()
        return map
    }

    override fun d(): Set<KClass<*>> {
        return LinkedHashSet()
    }

    /**
     * Always returns an empty list; the given map is ignored.
     */
    override fun a(autoMigrationsMap: LinkedHashMap<KClass<*>, Any>): List<Any> {
        return ArrayList()
    }

    override fun cacheDao(): CacheDao {
        return cacheDaoLazy.value
    }
}
