package com.obtatro.app.data.local.db

import unnamed.CacheDao
import unnamed.v61

/**
 * Declares the one DAO this database exposes.
 */
abstract class AppDatabase : v61() {
    abstract fun cacheDao(): CacheDao
}
