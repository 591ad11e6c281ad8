/*
 * Loads live TV categories and their channels through LiveApi and caches them at two levels:
 * in-memory fields guarded by cacheMutex, and JSON rows in CacheDao. The rows are one
 * "live_categories" row for the list and one "live_cat_<id>" row per category. Reads look in
 * memory first, then in the database, then on the network. A failed network fetch of the list
 * falls back to the stored row. Per-category channel data is passed through UrlDecryptor before it
 * is returned. Favourites are channel ids stored as strings in PreferencesManager and matched
 * against whatever channels are cached.
 */
package com.obtatro.app.data.repository

import com.obtatro.app.data.api.LiveApi
import com.obtatro.app.data.local.PreferencesManager
import com.obtatro.app.data.model.live.Channel
import com.obtatro.app.data.model.live.ChannelsWrapper
import com.obtatro.app.data.model.live.LiveCategory
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import unnamed.CacheDao
import unnamed.CacheEntity
import unnamed.ContentType
import unnamed.UrlDecryptor
import unnamed.unwrap

/**
 * Сервис загрузки live-контента (категории и каналы).
 */
private const val CACHE_KEY_LIVE_CATEGORIES = "live_categories"
private const val CACHE_KEY_LIVE_CAT_PREFIX = "live_cat_"

/**
 * Rebuilds the category with each channel's url replaced by its decoded form. A channel whose
 * decode result is empty keeps its original url. Every other field of the category is carried over
 * unchanged.
 */
internal fun healLiveCategory(cat: LiveCategory): LiveCategory =
    LiveCategory(
        cat.id, cat.name, cat.xmlUrl, cat.hasPassword, cat.password,
        ChannelsWrapper(cat.channels.map { channel: Channel ->
            val decodedUrl = UrlDecryptor.decodeStreamUrl(channel.url)
            if (decodedUrl.isNotEmpty()) channel.copy(url = decodedUrl) else channel
        })
    )

@Singleton
class LiveRepository @Inject constructor(
    private val liveApi: LiveApi,
    private val preferencesManager: PreferencesManager,
    private val cacheDao: CacheDao,
    private val gson: Gson
) {

    // Fallback used by getLiveCategories when the network fails. Returns null when there is no
    // stored row, the JSON cannot be parsed, or it parses to null, so the caller can chain a
    // failure with ?:. On success it also refills cachedCategories.
    private suspend fun tryRestoreCategoriesFromDb(): Result<List<LiveCategory>>? {
        val body: String = cacheDao.getByKey("live_categories")?.value ?: return null
        return runCatching {
            val list: List<LiveCategory> =
                gson.fromJson<List<LiveCategory>>(body, liveCategoryListType) ?: return@runCatching null
            cacheMutex.withLock {
                cachedCategories = list
            }
            Result.success(list)
        }.getOrNull()
    }

    // Memory is cleared under the lock before the rows are deleted. Only a database error ends up
    // in the returned Result; the memory part cannot fail.
    suspend fun clearCache(): Result<Unit> =
        withContext(Dispatchers.IO) {
            cacheMutex.withLock {
                cachedCategories = null
                cachedCategoryChannels.clear()
            }
            runCatching {
                cacheDao.deleteByKey("live_categories")
                // Removes every per-category row written by getCategoryChannels under the
                // "live_cat_" prefix.
                cacheDao.deleteLike("live_cat_%")
            }
        }

    // Null means the list has not been loaded. An empty list counts as loaded and is served from
    // memory.
    private var cachedCategories: List<LiveCategory>? = null

    // 分类 ID -> 已加载频道的分类
    private val cachedCategoryChannels = LinkedHashMap<Long, LiveCategory>()

    // Gson needs the full generic type, because List<LiveCategory> loses its element type at
    // runtime. Without it the elements would not be built as LiveCategory.
    private val liveCategoryListType: Type = object : TypeToken<List<LiveCategory>>() {}.type

    // 多协程并发拉取不同分类时保证缓存写入原子性
    private val cacheMutex = Mutex()

    // Serves the memory copy unless forceRefresh is set. Otherwise it fetches from the network.
    // The lock is released during the request, so two concurrent callers may both fetch, and the
    // later write wins.
    suspend fun getLiveCategories(forceRefresh: Boolean = false): Result<List<LiveCategory>> =
        withContext(Dispatchers.IO) {
            cacheMutex.withLock {
                if (!forceRefresh && cachedCategories != null) {
                    // Read inside the same lock that checked it for null, so it is the value just
                    // tested.
                    return@withContext Result.success(cachedCategories!!)
                }
            }

            try {
                val response = liveApi.getLiveCategories()
                if (!response.isSuccessful) {
                    // A non-2xx response first tries the stored row; only when that yields nothing
                    // is the HTTP code and message returned as the failure.
                    return@withContext tryRestoreCategoriesFromDb()
                        ?: Result.failure(Exception("HTTP ${response.code()} ${response.message()}"))
                }
                // A failure from unwrap is returned as it is, without the database fallback used
                // for HTTP errors and exceptions.
                response.unwrap("获取直播分类失败").map { categoriesResponse ->
                    val list: List<LiveCategory> = categoriesResponse.categories ?: emptyList()
                    cacheMutex.withLock {
                        cachedCategories = list
                        // A failed database write is ignored; the list is still cached in memory
                        // and returned.
                        runCatching {
                            cacheDao.upsert(
                                CacheEntity(
                                    key = "live_categories",
                                    value = gson.toJson(list)
                                )
                            )
                        }
                    }
                    list
                }
            } catch (error: Exception) {
                // Any exception during the request or parse also falls back to the stored row
                // before giving up.
                tryRestoreCategoriesFromDb() ?: Result.failure(error)
            }
        }

    // Builds the category list without any network call. Each category is swapped for its
    // channel-loaded version when one is cached. On a cold start it loads the list row and every
    // per-category row from the database into memory first.
    suspend fun getCachedCategoriesWithChannels(): List<LiveCategory> {
        return withContext(Dispatchers.IO) {
            var cats: List<LiveCategory>? = cacheMutex.withLock { cachedCategories }
            if (cats == null) {
                val body = cacheDao.getByKey("live_categories")?.value
                if (body != null) {
                    cats = runCatching {
                        gson.fromJson<List<LiveCategory>>(body, liveCategoryListType)
                    }.getOrNull()

                    if (cats != null) {
                        val chans = LinkedHashMap<Long, LiveCategory>()
                        val rows = cacheDao.getByKeysLike("live_cat_%")
                        // Rows that fail to parse are skipped one by one, so one bad row does not
                        // drop the others.
                        for (subRow in rows) {
                            val rawCache = runCatching {
                                gson.fromJson(subRow.value, LiveCategory::class.java)
                            }.getOrNull()
                            if (rawCache != null) {
                                val fixedCache = healLiveCategory(rawCache)
                                // Id 0 is treated as having no id, so such entries are never
                                // indexed by id.
                                if (fixedCache.id != 0L) {
                                    chans[fixedCache.id] = fixedCache
                                }
                            }
                        }
                        cacheMutex.withLock {
                            cachedCategories = cats
                            cachedCategoryChannels.putAll(chans)
                        }
                    }
                }
            }

            cacheMutex.withLock {
                // Empty when neither memory nor the database produced a list.
                val list = cats ?: return@withContext emptyList()
                list.map { raw ->
                    if (raw.id != 0L) {
                        val chCat = cachedCategoryChannels[raw.id]
                        // Example: list entry id 5 with no channels becomes the cached id-5 entry
                        // with decoded urls. Entries with no cached channels are returned raw.
                        if (chCat != null) healLiveCategory(chCat) else raw
                    } else {
                        raw
                    }
                }
            }
        }
    }

    // Checks memory, then the stored row, then the network. forceRefresh skips both caches.
    // Success(null) means there is no URL, no matching category, or no channels.
    suspend fun getCategoryChannels(
        categoryId: Long, 
        xmlUrl: String?,
        forceRefresh: Boolean = false
    ): Result<LiveCategory?> = withContext(Dispatchers.IO) {
        try {
            // A missing URL returns success(null) before any cache lookup, even if channels for
            // this id are cached.
            if (xmlUrl.isNullOrEmpty()) return@withContext Result.success(null)

            // 先查内存缓存
            if (!forceRefresh) {
                cacheMutex.withLock {
                    cachedCategoryChannels[categoryId]?.let { cat ->
                        val fixed = healLiveCategory(cat)
                        // The decoded copy replaces the memory entry, so later readers get decoded
                        // urls.
                        cachedCategoryChannels[categoryId] = fixed
                        return@withContext Result.success(fixed)
                    }
                }

                // 内存未命中时，从数据库缓存回读单分类
                val dbBody = cacheDao.getByKey("live_cat_$categoryId")?.value
                if (dbBody != null) {
                    val fromDb = runCatching { gson.fromJson(dbBody, LiveCategory::class.java) }.getOrNull()
                    val fixedDb = fromDb?.let { healLiveCategory(it) }
                    if (fixedDb != null) {
                        cacheMutex.withLock {
                            cachedCategoryChannels[categoryId] = fixedDb
                        }
                        return@withContext Result.success(fixedDb)
                    }
                }
            }

            val response = liveApi.getCategoryChannelsByUrl(xmlUrl)
            if (!response.isSuccessful) {
                return@withContext Result.failure(Exception("HTTP ${response.code()} ${response.message()}"))
            }
            val wrapper = response.unwrap("获取分类频道失败").getOrElse { return@withContext Result.failure(it) }
            val cats = wrapper.categories ?: emptyList()
            // Prefers the entry with the requested id, otherwise the first entry with channels.
            // Example: asking for 7 when the response holds [3 with no channels, 5 with channels]
            // stores 5's channels under id 7.
            val cat = cats.firstOrNull { it.id == categoryId } ?: cats.firstOrNull { it.channels.isNotEmpty() }
            if (cat == null) return@withContext Result.success(null)

            val fixedChannels = cat.channels.map { raw ->
                val fixedUrl = UrlDecryptor.decodeStreamUrl(raw.url).ifEmpty { raw.url }
                raw.copy(url = fixedUrl)
            }

            // Nothing is cached when the category has no channels, so the next call fetches again.
            if (fixedChannels.isEmpty()) return@withContext Result.success(null)

            // Metadata from the top-level list wins over the channel response. xmlUrl comes only
            // from that list, so it is null when the category is not in cachedCategories.
            val baseCat = cacheMutex.withLock { cachedCategories?.firstOrNull { it.id == categoryId } }
            val name = baseCat?.name ?: cat.name
            val xml = baseCat?.xmlUrl
            val hasPassword = baseCat?.hasPassword ?: cat.hasPassword
            val password = baseCat?.password ?: cat.password

            val merged = LiveCategory(
                id = categoryId,
                name = name,
                xmlUrl = xml,
                hasPassword = hasPassword,
                password = password,
                channelsWrapper = ChannelsWrapper(fixedChannels)
            )
            // Stored in memory before the database write, so a failed write (ignored below) still
            // leaves a usable memory entry.
            cacheMutex.withLock { cachedCategoryChannels[categoryId] = merged }

            // 持久化缓存
            runCatching {
                cacheDao.upsert(
                    CacheEntity(
                        key = "live_cat_$categoryId",
                        value = gson.toJson(merged)
                    )
                )
            }

            Result.success(merged)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    // Favourites are stored as strings; entries that do not parse as Long are dropped.
    suspend fun getFavoriteChannelIds(): Set<Long> {
        return preferencesManager.getFavorites(ContentType.LIVE)
            .mapNotNull { it.toLongOrNull() }
            .toSet()
    }

    // Resolves favourite ids against channels from memory and from every stored category row. Ids
    // with no matching cached channel are left out. The result follows the iteration order of the
    // id set.
    suspend fun getFavoriteChannels(): List<Channel> {
        val ids: Set<Long> = getFavoriteChannelIds()
        if (ids.isEmpty()) return emptyList()

        val memChannels: List<Channel> = cacheMutex.withLock {
            cachedCategoryChannels.values.map { healLiveCategory(it) }.flatMap { it.channels }
        }
        val dbChannels: List<Channel> = runCatching {
            cacheDao.getByKeysLike("live_cat_%")
                .mapNotNull { row ->
                    runCatching { gson.fromJson(row.value, LiveCategory::class.java) }.getOrNull()
                }
                .map { healLiveCategory(it) }
                .flatMap { it.channels }
        }.getOrDefault(emptyList())

        // Database channels come after memory ones, so for the same key the database copy
        // overwrites the memory copy.
        val allChannels: List<Channel> = memChannels + dbChannels
        val channelMap: MutableMap<Long, Channel> = mutableMapOf()
        for (ch: Channel in allChannels) {
            // channelId wins when non-zero. Example: channelId 0 and id 42 gives key 42; channelId
            // 900 and id 42 gives key 900.
            val key: Long = if (ch.channelId != 0L) ch.channelId else ch.id
            channelMap[key] = ch
        }

        val favorites = mutableListOf<Channel>()
        for (id: Long in ids) {
            val ch: Channel? = channelMap[id]
            if (ch != null) favorites.add(ch)
        }
        return favorites
    }

    // Reads memory only and decodes urls on every call; categories never opened this session are
    // not included.
    fun getAllCachedChannels(): List<Channel> {
        return cachedCategoryChannels.values
            .map { healLiveCategory(it) }
            .flatMap { it.channels }
    }

    // Empty when the list has not been loaded into memory.
    fun getCachedCategories(): List<LiveCategory> = cachedCategories ?: emptyList()

    suspend fun isFavorite(channelId: Long): Boolean {
        return preferencesManager.isFavorite(ContentType.LIVE, channelId.toString())
    }

    // Returns the new state: true after adding, false after removing.
    suspend fun toggleFavorite(channelId: Long): Boolean {
        val key: String = channelId.toString()
        val isFav: Boolean = preferencesManager.isFavorite(ContentType.LIVE, key)
        return if (!isFav) {
            preferencesManager.addFavorite(ContentType.LIVE, key)
            true
        } else {
            preferencesManager.removeFavorite(ContentType.LIVE, key)
            false
        }
    }

    /**
     * 便捷查询：是否已有缓存分类的频道数据。
     * 这是个轻量判断（无 I/O）。
     */
    fun hasCachedCategoryChannels(categoryId: Long): Boolean {
        return cachedCategoryChannels.containsKey(categoryId)
    }
}
