/*
 * Fetches notices from NoticeApi on the IO dispatcher and keeps the last successful list in a
 * session cache, which later calls return unless they force a refresh; failures never overwrite
 * that cache.
 */
package com.obtatro.app.data.repository

import com.obtatro.app.data.api.NoticeApi
import com.obtatro.app.data.model.notice.Notice
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Singleton
class NoticeRepository @Inject constructor(
    private val noticeApi: NoticeApi
) {
    @Volatile
    private var sessionCache: List<Notice>? = null

    val cachedNotices: List<Notice>? get() = sessionCache

    suspend fun getNotices(forceRefresh: Boolean = false): Result<List<Notice>> = withContext(Dispatchers.IO) {
        // Without forceRefresh, any earlier successful list is returned with no network call, even
        // an empty one.
        if (!forceRefresh) sessionCache?.let { return@withContext Result.success(it) }
        try {
            val res = noticeApi.getNotices()
            if (res.isSuccessful) {
                val list = res.body() ?: emptyList()
                sessionCache = list
                Result.success(list)
            } else Result.failure(Exception("获取公告失败: ${res.code()}"))
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
