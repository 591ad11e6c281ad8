package com.obtatro.app.data.repository

import com.obtatro.app.data.model.live.Channel
import kotlinx.coroutines.sync.withPermit
import unnamed.CacheEntity
import unnamed.EpgXmlParser
import java.time.ZonedDateTime

/**
 * Downloads (if needed), filters a 2-day window, parses and caches an EPG —
 * extracted from [EpgRepository.downloadEpgForChannel]. Reads memory/DB caches,
 * backoff state, the in-flight set, and the download semaphore from the
 * injected repository.
 */
internal class EpgChannelDownload(
    private val channel: Channel,
    private val repository: EpgRepository,
) {
    suspend operator fun invoke(): Result<Unit> {
        // A channel without an EPG URL is treated as success.
        val epgUrl = channel.epgUrl?.takeIf { it.isNotEmpty() } ?: return Result.success(Unit)
        val fullEpg = repository.buildFullEpgUrl(epgUrl)

        // Skip if already in memory cache
        if (repository.epgCache.containsKey(fullEpg)) return Result.success(Unit)
        if (repository.shouldSkipEpgNetwork(fullEpg)) return Result.success(Unit)
        // Coalesce duplicate network work first; then throttle actual fetches.
        if (!repository.inFlightEpgUrls.add(fullEpg)) return Result.success(Unit)
        return try {
            repository.epgDownloadSemaphore.withPermit {
                downloadEpg(fullEpg)
            }
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        } finally {
            // Runs on success, failure or cancellation alike, so a URL never stays marked in
            // flight and later calls can fetch it again.
            repository.inFlightEpgUrls.remove(fullEpg)
        }
    }

    private suspend fun downloadEpg(fullEpg: String) {
        val res = try {
            repository.epgApi.getEpgXml(fullEpg)
        } catch (e: Exception) {
            repository.tryRestoreEpgFromDb(fullEpg)
            // Any older cached EPG is restored before rethrowing, so the caller still gets the
            // failure.
            throw e
        }

        if (!res.response.successful) {
            // On HTTP failure, record the failure and try to restore
            // from the DB cache before bailing out.
            try {
                repository.noteEpgHttpFailure(fullEpg, res.response.code)
                repository.tryRestoreEpgFromDb(fullEpg)
            } catch (e: Exception) {
                repository.tryRestoreEpgFromDb(fullEpg)
                throw e
            }
            // HTTP failures return normally, so invoke reports success here.
            return
        }

        // A missing body counts as success and caches nothing.
        val body = res.body ?: return

        val now = ZonedDateTime.now()
        // The window runs from local midnight today to midnight two days later. For example, at
        // 15:00 on day 1 it covers day 1 00:00 to day 3 00:00.
        val startOfDay = now.toLocalDate().atStartOfDay(now.zone)
        val twoDaysLater = startOfDay.plusDays(EPG_WINDOW_DAYS)
        val startMs = startOfDay.toInstant().toEpochMilli()
        val endMs = twoDaysLater.toInstant().toEpochMilli()

        try {
            body.use { rb ->
                // The response body is closed once parsing and caching are done.
                val programs = EpgXmlParser.parse(rb.byteStream(), startMs, endMs)
                repository.putEpgToMemory(fullEpg, programs)
                // Best-effort DB cache; failures are ignored.
                runCatching {
                    val json = repository.gson.toJson(programs)
                    repository.cacheDao.upsert(CacheEntity("epg_$fullEpg", json))
                }
            }
        } catch (e: Exception) {
            repository.tryRestoreEpgFromDb(fullEpg)
            throw e
        }
    }
}
