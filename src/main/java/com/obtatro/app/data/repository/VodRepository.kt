/*
 * Wraps VodApi calls on the IO dispatcher, returning Result values for most lookups, while
 * filterContents and getCategoryTags throw on failure. Categories are held in memory for five
 * minutes under a mutex and also written through CacheDao with their fetch time; when an exception
 * is thrown, getCategories falls back to the in-memory list. Per-category access passwords live in
 * a concurrent map mirrored to CacheDao under "vod_pwd_<id>" keys, and getCategoryContents sends
 * them with its requests. First pages of subcategory results are kept in memory only.
 */
package com.obtatro.app.data.repository

import com.obtatro.app.data.api.VodApi
import com.obtatro.app.data.local.PreferencesManager
import com.obtatro.app.data.model.vod.VodCategory
import com.obtatro.app.data.model.vod.VodCategoryTags
import com.obtatro.app.data.model.vod.VodContent
import com.obtatro.app.data.model.vod.VodContentPage
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.withLock
import unnamed.CacheDao
import unnamed.CacheEntity
import unnamed.ResponseUnwrapper

private const val CACHE_KEY_VOD_CATEGORIES = "vod_categories"

private const val CACHE_KEY_VOD_CATEGORIES_TIME = "vod_categories_time"

private const val CACHE_KEY_VOD_PWD_PREFIX = "vod_pwd_"

@Singleton
class VodRepository @Inject constructor(
    private val vodApi: VodApi,
    private val preferencesManager: PreferencesManager,
    private val cacheDao: CacheDao,
    private val gson: Gson
) {
    // In-memory caches. Use ConcurrentHashMap for thread-safety.
    private val passwordCache = java.util.concurrent.ConcurrentHashMap<Long, String>()
    /**
     * Every write happens under cacheMutex; null means no categories are cached.
     */
    private var cachedCategories: List<VodCategory>? = null
    /**
     * Fetch time in epoch milliseconds; the value 0 makes the cache count as expired.
     */
    private var cacheTime: Long = 0
    private val cacheMutex = kotlinx.coroutines.sync.Mutex()
    private val CACHE_DURATION = 5 * 60 * 1000 // 5 minutes
    /**
     * These member keys, not the top-level constants, are the ones getCategories and
     * clearCategoriesCache use.
     */
    private val CACHE_KEY = "vod_categories"
    private val CACHE_KEY_TIME = "vod_categories_time"

    // Explicit Type for Gson to avoid runtime generics erasure issues
    private val vodCategoryListType: Type = object : TypeToken<List<VodCategory>>() {}.type

    suspend fun getCategories(forceRefresh: Boolean = false): Result<List<VodCategory>> = withContext(Dispatchers.IO) {
        try {
            // 1. Try memory cache
            cacheMutex.withLock {
                // Example: cacheTime 1,000,000 and now 1,300,000 give an age of 300,000, which is
                // at least CACHE_DURATION, so the entry expires exactly at five minutes. With
                // cacheTime 0, any real clock reading counts as expired.
                val isExpired = System.currentTimeMillis() - cacheTime >= CACHE_DURATION
                if (!forceRefresh && cachedCategories != null && !isExpired) {
                    // Returning from inside withLock releases the mutex as the lambda exits.
                    return@withContext Result.success(cachedCategories!!)
                }
            }

            // 2. Load passwords from the DB if none are cached in memory yet
            if (!forceRefresh && passwordCache.isEmpty()) {
                // Passwords load only while the map is empty, so once any password is in memory,
                // for example from cachePassword, other stored entries are not read here. A forced
                // refresh skips this step.
                loadPasswordsFromDb()
            }

            // 3. Fetch from Network
            val response = vodApi.getCategories()
            // The response and a failure message are handed to ResponseUnwrapper.unwrap, and its
            // Result decides which branch below runs.
            val networkResult = ResponseUnwrapper.unwrap(response, "获取分类失败")

            if (networkResult.isSuccess) {
                val categories = networkResult.getOrThrow()
                val now = System.currentTimeMillis()

                // Update in-memory cache
                cacheMutex.withLock {
                    cachedCategories = categories
                    cacheTime = now
                }

                // The database writes are best effort: runCatching swallows any failure, so a
                // broken cache table never fails the call. The time is stored as its decimal
                // string.
                runCatching {
                    cacheDao.upsert(CacheEntity(CACHE_KEY, gson.toJson(categories)))
                    cacheDao.upsert(CacheEntity(CACHE_KEY_TIME, now.toString()))
                }

                return@withContext Result.success(categories)
            } else {
                // A failed unwrap result is returned unchanged, and unlike a thrown exception it
                // does not fall back to cached categories.
                return@withContext networkResult
            }
        } catch (e: Exception) {
            // Cancellation is rethrown so it still propagates instead of being turned into a
            // fallback result.
            if (e is kotlinx.coroutines.CancellationException) throw e
            // 4. Fall back to the in-memory cache on exception
            cacheMutex.withLock {
                // The cached list is returned here whatever its age, even when forceRefresh was
                // requested.
                if (cachedCategories != null) {
                    return@withContext Result.success(cachedCategories!!)
                }
            }
            return@withContext Result.failure(e)
        }
    }

    suspend fun getCategory(categoryId: Long): Result<VodCategory> = withContext(Dispatchers.IO) {
        try {
            val response = vodApi.getCategory(categoryId)
            // No caching applies; each call goes to the network.
            return@withContext ResponseUnwrapper.unwrap(response, "获取分类详情失败")
        } catch (e: Exception) {
            if (e is kotlinx.coroutines.CancellationException) throw e
            return@withContext Result.failure(e)
        }
    }

    // ==========================================
    // 具体分类内容查询
    // ==========================================

    suspend fun getCategoryContents(
        categoryId: Long,
        page: Int,
        size: Int = 20
    ): Result<VodContentPage> = withContext(Dispatchers.IO) {
        try {
            // Null when no password is cached for the category, and it is passed to the API as is.
            // Passwords reach this map only through cachePassword or loadPasswordsFromDb.
            val accessPassword = passwordCache[categoryId]
            val response = vodApi.getCategoryContents(categoryId, page, size, accessPassword)
            return@withContext ResponseUnwrapper.unwrap(response, "获取内容失败")
        } catch (e: Exception) {
            if (e is kotlinx.coroutines.CancellationException) throw e
            Result.failure(e)
        }
    }

    suspend fun getContent(contentId: Long): Result<VodContent> = withContext(Dispatchers.IO) {
        try {
            val response = vodApi.getContent(contentId)
            return@withContext ResponseUnwrapper.unwrap(response, "获取内容详情失败")
        } catch (e: Exception) {
            if (e is kotlinx.coroutines.CancellationException) throw e
            Result.failure(e)
        }
    }

    // ==========================================
    // 排序推荐内容查询
    // ==========================================

    suspend fun getLatestUpdates(
        categoryId: Long,
        page: Int,
        size: Int = 20
    ): Result<VodContentPage> = withContext(Dispatchers.IO) {
        try {
            val response = vodApi.getLatestUpdates(categoryId, page, size)
            return@withContext ResponseUnwrapper.unwrap(response, "获取最新更新失败")
        } catch (e: Exception) {
            if (e is kotlinx.coroutines.CancellationException) throw e
            Result.failure(e)
        }
    }

    suspend fun getLatestReleases(
        categoryId: Long,
        page: Int,
        size: Int = 20
    ): Result<VodContentPage> = withContext(Dispatchers.IO) {
        try {
            val response = vodApi.getLatestReleases(categoryId, page, size)
            return@withContext ResponseUnwrapper.unwrap(response, "获取最新上映失败")
        } catch (e: Exception) {
            if (e is kotlinx.coroutines.CancellationException) throw e
            Result.failure(e)
        }
    }

    suspend fun getHotRecommendations(
        categoryId: Long,
        page: Int,
        size: Int = 20
    ): Result<VodContentPage> = withContext(Dispatchers.IO) {
        try {
            val response = vodApi.getHotRecommendations(categoryId, page, size)
            return@withContext ResponseUnwrapper.unwrap(response, "获取热门推荐失败")
        } catch (e: Exception) {
            if (e is kotlinx.coroutines.CancellationException) throw e
            Result.failure(e)
        }
    }

    suspend fun getTopRated(categoryId: Long? = null, minRating: Float? = null, limit: Int = 10): Result<VodContentPage> = withContext(Dispatchers.IO) {
        try {
            // Both filters are passed through as null when absent, and the boolean argument is
            // always false here.
            val response = vodApi.getTopRated(categoryId, minRating, false, limit)
            return@withContext ResponseUnwrapper.unwrap(response, "获取高分内容失败")
        } catch (e: Exception) {
            if (e is kotlinx.coroutines.CancellationException) throw e
            Result.failure(e)
        }
    }

    // ==========================================
    // 搜索和筛选
    // ==========================================

    suspend fun searchContents(keyword: String, categoryId: Long? = null, page: Int = 0, size: Int = 20): Result<VodContentPage> = withContext(Dispatchers.IO) {
        try {
            val response = vodApi.searchContents(keyword, categoryId, page, size)
            return@withContext ResponseUnwrapper.unwrap(response, "搜索失败")
        } catch (e: Exception) {
            if (e is kotlinx.coroutines.CancellationException) throw e
            Result.failure(e)
        }
    }

    /**
     * Unlike the Result-returning lookups, this throws: network exceptions propagate, and
     * getOrThrow raises a failed unwrap. categoryId is an Int here.
     */
    suspend fun filterContents(
        categoryId: Int? = null,
        type: String? = null,
        year: String? = null,
        region: String? = null,
        page: Int = 0,
        size: Int = 20
    ): VodContentPage = withContext(Dispatchers.IO) {
        val response = vodApi.filterContents(categoryId, type, year, region, page, size)
        return@withContext ResponseUnwrapper.unwrap(response, "筛选内容失败").getOrThrow()
    }

    // ==========================================
    // 辅助功能
    // ==========================================

    suspend fun getCategoryTags(categoryId: Long): VodCategoryTags = withContext(Dispatchers.IO) {
        // toInt keeps only the low 32 bits of the Long id, so for example 4294967297 becomes 1.
        val response = vodApi.getCategoryTags(categoryId.toInt())
        return@withContext ResponseUnwrapper.unwrap(response, "获取分类标签失败").getOrThrow()
    }

    suspend fun getSubcategoryContents(
        categoryId: Long,
        subcategoryName: String,
        page: Int,
        size: Int = 20
    ): Result<VodContentPage> = withContext(Dispatchers.IO) {
        try {
            val response = vodApi.getSubcategoryContents(categoryId, subcategoryName, page, size)
            // Only a successful page 0 is cached, and it replaces any earlier entry for the same
            // key, so getCachedSubcategoryItems returns the latest first page while later pages
            // leave it untouched.
            return@withContext ResponseUnwrapper.unwrap(response, "获取子分类内容失败")
                .onSuccess { if (page == 0) subcategoryCache["$categoryId/$subcategoryName"] = it.content }
        } catch (e: Exception) {
            if (e is kotlinx.coroutines.CancellationException) throw e
            Result.failure(e)
        }
    }

    /** First pages of the subcategories fetched so far, by "<categoryId>/<name>" (memory only). */
    private val subcategoryCache = java.util.concurrent.ConcurrentHashMap<String, List<VodContent>>()

    /**
     * Returns an empty list when the pair was never fetched or its page 0 failed. For example,
     * category 7 and name "Drama" look up "7/Drama".
     */
    fun getCachedSubcategoryItems(categoryId: Long, subcategoryName: String): List<VodContent> =
        subcategoryCache["$categoryId/$subcategoryName"].orEmpty()

    // ==========================================
    // 密码缓存管理 (使用 Room DAO)
    // ==========================================

    suspend fun cachePassword(categoryId: Long, password: String) = withContext(Dispatchers.IO) {
        // Memory is updated first, so later content calls use the password even if the database
        // write fails, since runCatching discards that failure.
        passwordCache[categoryId] = password
        runCatching {
            cacheDao.upsert(CacheEntity("vod_pwd_$categoryId", password))
        }
    }

    /**
     * Public helper to load passwords from DB into the in-memory passwordCache.
     */
    suspend fun loadPasswordsFromDb() = withContext(Dispatchers.IO) {
        // Nothing here catches database errors, so they reach the caller; inside getCategories
        // they lead to the cached-categories fallback.
        val entries = cacheDao.getByKeysLike("vod_pwd_%")
        entries.forEach { entity ->
            val id = entity.key.removePrefix("vod_pwd_").toLongOrNull()
            // Keys whose suffix is not a number are skipped, and a stored value overwrites any
            // password already in memory. For example, "vod_pwd_42" loads into id 42.
            if (id != null) passwordCache[id] = entity.value
        }
    }

    suspend fun clearPasswordCache() = withContext(Dispatchers.IO) {
        // The memory map is cleared even if the database delete then fails, because runCatching
        // swallows that failure.
        passwordCache.clear()
        runCatching {
            cacheDao.deleteLike("vod_pwd_%")
        }
    }

    suspend fun clearCategoriesCache() = withContext(Dispatchers.IO) {
        // Clearing both the list and cacheTime makes the next getCategories call go to the
        // network.
        cacheMutex.withLock {
            cachedCategories = null
            cacheTime = 0
        }
        runCatching {
            cacheDao.deleteByKey(CACHE_KEY)
            cacheDao.deleteByKey(CACHE_KEY_TIME)
        }
    }

    // ==========================================
    // Facade and Convenience Methods
    // ==========================================
    
    /**
     * Returns the in-memory cached categories, or an empty list if none are cached
     */
    fun getCachedCategories(): List<VodCategory> = cachedCategories ?: emptyList()
    
    /**
     * Convenience method to search content (first page, up to 100 items); returns an empty list on failure
     */
    suspend fun searchContent(keyword: String, categoryId: Long? = null): List<VodContent> = withContext(Dispatchers.IO) {
        try {
            // The request is fixed to page 0 with size 100, so at most the first hundred matches
            // come back. A failed unwrap and any exception other than cancellation both yield an
            // empty list.
            val response = vodApi.searchContents(keyword, categoryId, 0, 100)
            return@withContext ResponseUnwrapper.unwrap(response, "搜索失败").getOrNull()?.content ?: emptyList()
        } catch (e: Exception) {
            if (e is kotlinx.coroutines.CancellationException) throw e
            return@withContext emptyList()
        }
    }
}
