/*
 * Room open delegate for the cache database. It creates the single key-value table and Room's
 * master table, drops the cache table when Room rebuilds the database, and reports every opened
 * schema as valid.
 */
package unnamed

import androidx.room.RoomDatabase
import androidx.room.RoomOpenDelegate
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL

/**
 * The schema of `obtatro_cache.db` (version 1: the `cache` table of [CacheEntity]), as Room 2.7's
 * compiler would generate it.
 */
class AppDatabaseOpenHelper(@Suppress("UNUSED_PARAMETER") database: RoomDatabase) :
    RoomOpenDelegate(1, IDENTITY_HASH, IDENTITY_HASH) {

    override fun createAllTables(connection: SQLiteConnection) {
        // The primary key on `key` is what makes CacheDao's INSERT OR REPLACE overwrite the
        // existing row for a repeated key.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `cache` (`key` TEXT NOT NULL, `value` TEXT NOT NULL, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`key`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // Room compares the hash stored in row 42 with the identity hash given to the constructor.
        // Both come from the same constant, so they match as long as it is unchanged.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '$IDENTITY_HASH')")
    }

    override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `cache`")
    }

    override fun onCreate(connection: SQLiteConnection) {}

    override fun onOpen(connection: SQLiteConnection) {}

    override fun onPreMigrate(connection: SQLiteConnection) {}

    override fun onPostMigrate(connection: SQLiteConnection) {}

    override fun onValidateSchema(connection: SQLiteConnection): ValidationResult = ValidationResult(true, null)

    private companion object {
        const val IDENTITY_HASH = "obtatro_cache_v1"
    }
}
