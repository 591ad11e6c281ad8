/*
 * Implements CacheDao directly against Room's connection API. Inserts go through an insert
 * adapter. Every query and delete binds its single string argument to a prepared statement inside
 * performSuspending. Reads map each row to CacheEntity by column position.
 */
package unnamed

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

/**
 * [CacheDao] as Room 2.7's compiler would generate it (no annotation processing runs in this build).
 */
class CacheDao_Impl(private val __db: RoomDatabase) : CacheDao {
    /**
     * The placeholders are bound by position 1 to 3, so their order must match the column list in
     * the INSERT statement.
     */
    private val __insertAdapterOfCacheEntity = object : EntityInsertAdapter<CacheEntity>() {
        override fun createQuery(): String =
            "INSERT OR REPLACE INTO `cache` (`key`,`value`,`updatedAt`) VALUES (?,?,?)"

        override fun bind(statement: SQLiteStatement, entity: CacheEntity) {
            statement.bindText(1, entity.key)
            statement.bindText(2, entity.value)
            statement.bindLong(3, entity.updatedAt)
        }
    }

    /**
     * The flags request a write connection (not read-only) run inside a transaction.
     */
    override suspend fun upsert(entity: CacheEntity) = performSuspending(__db, false, true) { _connection ->
        __insertAdapterOfCacheEntity.insert(_connection, entity)
    }

    override suspend fun getByKey(key: String): CacheEntity? =
        query("SELECT * FROM cache WHERE `key` = ?", key).firstOrNull()

    override suspend fun getByKeysLike(pattern: String): List<CacheEntity> =
        query("SELECT * FROM cache WHERE `key` LIKE ?", pattern)

    override suspend fun entriesForVod(contentId: Long): List<CacheEntity> =
        query("SELECT * FROM cache WHERE `key` LIKE 'vod_progress_' || ? || '_%' ORDER BY updatedAt DESC", contentId.toString())

    override suspend fun deleteByKey(key: String) = execute("DELETE FROM cache WHERE `key` = ?", key)

    override suspend fun deleteLike(pattern: String) = execute("DELETE FROM cache WHERE `key` LIKE ?", pattern)

    /**
     * Reads run read-only and outside a transaction. getByKey takes the first element of the
     * returned list, or null when it is empty.
     */
    private suspend fun query(sql: String, arg: String): List<CacheEntity> =
        performSuspending(__db, true, false) { _connection ->
            val _stmt = _connection.prepare(sql)
            try {
                _stmt.bindText(1, arg)
                val _result = ArrayList<CacheEntity>()
                while (_stmt.step()) {
                    // Columns are read by index, assuming SELECT * returns key, value and
                    // updatedAt in the table's order.
                    _result.add(CacheEntity(_stmt.getText(0), _stmt.getText(1), _stmt.getLong(2)))
                }
                _result
            } finally {
                // Closed in finally, so a failed bind or step still releases the statement.
                _stmt.close()
            }
        }

    private suspend fun execute(sql: String, arg: String) = performSuspending(__db, false, true) { _connection ->
        val _stmt = _connection.prepare(sql)
        try {
            _stmt.bindText(1, arg)
            // One step executes the DELETE; it produces no rows to read.
            _stmt.step()
            Unit
        } finally {
            _stmt.close()
        }
    }
}
