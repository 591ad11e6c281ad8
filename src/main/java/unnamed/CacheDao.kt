/*
 * Room DAO for the key-value cache table. Writes replace by key, and reads and deletes go by exact
 * key or by LIKE pattern.
 */
package unnamed

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

/**
 * Room DAO of the `cache` table ([CacheEntity]); the live, EPG and VOD repositories keep their
 * JSON copies here, and the VOD player its progress rows.
 */
@Dao
interface CacheDao {
    /**
     * REPLACE makes a write for an existing key overwrite its value and updatedAt instead of
     * failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(entity: CacheEntity)

    /**
     * Returns at most one row, since key is the table's primary key.
     */
    @Query("SELECT * FROM cache WHERE `key` = :key")
    suspend fun getByKey(key: String): CacheEntity?

    @Query("SELECT * FROM cache WHERE `key` LIKE :pattern")
    suspend fun getByKeysLike(pattern: String): List<CacheEntity>

    /** The progress rows `vod_progress_<contentId>_<episode>` of one content, newest first. */
    @Query("SELECT * FROM cache WHERE `key` LIKE 'vod_progress_' || :contentId || '_%' ORDER BY updatedAt DESC")
    suspend fun entriesForVod(contentId: Long): List<CacheEntity>

    @Query("DELETE FROM cache WHERE `key` = :key")
    suspend fun deleteByKey(key: String)

    /**
     * The pattern uses SQL LIKE wildcards, so a literal "_" in a key prefix also matches any
     * single character.
     */
    @Query("DELETE FROM cache WHERE `key` LIKE :pattern")
    suspend fun deleteLike(pattern: String)
}
