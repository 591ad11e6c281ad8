/*
 * Declares a Room database that exposes one data-access object through cacheDao().
 */
package com.obtatro.app.data.local.db

import androidx.room.RoomDatabase
import unnamed.CacheDao

abstract class AppDatabase : RoomDatabase() {
    abstract fun cacheDao(): CacheDao
}
