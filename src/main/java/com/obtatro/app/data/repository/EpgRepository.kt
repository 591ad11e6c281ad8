/*
 * Supplies EPG programme data for live channels from three layers: an in-memory map keyed by the
 * full EPG URL, a database copy stored under "epg_" plus that URL, and the XML feed fetched
 * through EpgApi. Each successful fetch is parsed into a date window and passed to putEpgToMemory,
 * which also drops the derived lists, and is then written to the database. Failed fetches fall
 * back to the database copy. HTTP errors put the URL into a timed backoff, which every download
 * method except fetchCurrentAndNextForChannel checks first. Read methods convert, sort and cache
 * per-URL or per-channel lists, and treat entries older than CACHE_TTL_MS as absent.
 */
package com.obtatro.app.data.repository

import android.util.Log
import com.obtatro.app.data.api.EpgApi
import com.obtatro.app.data.model.epg.EpgCurrentNextResult
import com.obtatro.app.data.model.epg.EpgProgramInfo
import com.obtatro.app.data.model.epg.EpgProgramme
import com.obtatro.app.data.model.live.Channel
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import java.net.HttpURLConnection
import java.time.ZonedDateTime
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import kotlinx.coroutines.withContext
import unnamed.CacheDao
import unnamed.CacheEntity
import unnamed.EpgXmlParser

/** Validez de la cache en memoria (24h). */
private const val CACHE_TTL_MS = 24 * 60 * 60 * 1000L

/**
 * Repositorio para EPG (programación).
 * Descarga el XML bajo epg_url del canal, lo parsea y guarda en cache (memoria + base de datos).
 */
@Singleton
class EpgRepository @Inject constructor(
    private val epgApi: EpgApi,
    private val baseUrl: String,
    private val cacheDao: CacheDao,
    private val gson: Gson
) {

    /**
     * Gson needs the reified generic type to deserialize the stored JSON back into a
     * List<EpgProgramme> rather than a list of maps.
     */
    private val epgProgrammeListType: Type = object : TypeToken<List<EpgProgramme>>() {}.type

    /** Cache en memoria: full_epg_url -> (programas, timestamp fetch). TTL 24h. */
    private val epgCache = ConcurrentHashMap<String, CachedEpg>()
    /**
     * Keyed by full EPG URL; an entry is returned until expiryAtMillis and is removed lazily when
     * a read finds it expired.
     */
    private val currentNextCache = ConcurrentHashMap<String, CachedCurrentNext>()
    /** Lista ya convertida para acceso rápido. Invalidar al refrescar EPG. */
    private val programInfoCache = ConcurrentHashMap<String, List<EpgProgramInfo>>()

    /** Evita ráfagas de HTTP duplicados a la misma URL EPG (coalesce). */
    private val inFlightEpgUrls = ConcurrentHashMap.newKeySet<String>()
    /** Callbacks que llegaron mientras la misma URL EPG ya se está descargando en segundo plano. */
    private val pendingDownloadCallbacks = ConcurrentHashMap<String, MutableList<(Channel) -> Unit>>()
    /**
     * SupervisorJob keeps one failed download from cancelling the other background downloads that
     * share this scope.
     */
    private val downloadScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** Limita descargas EPG simultáneas. */
    private val epgDownloadSemaphore = Semaphore(8)

    /** URL completa tras un fallo HTTP: no volver a pedir el XML hasta esta hora (ms). */
    private val epgNetworkBackoffUntilMs = ConcurrentHashMap<String, Long>()

    /** Límite de peticiones EPG simultáneas en lote. */
    private val epgBulkFetchSemaphore = Semaphore(4)

    /** Un solo aviso en log por URL 404 (muchos canales comparten la misma epg_url). */
    private val epg404LoggedUrls = ConcurrentHashMap.newKeySet<String>()

    /**
     * Fire-and-forget download that coalesces concurrent requests for the same URL: only the first
     * caller starts a coroutine, and later callers' callbacks are queued and run when it finishes.
     */
    fun downloadEpgForChannel(channel: Channel, onComplete: ((Channel) -> Unit)? = null) {
        if (!channelHasEpgUrl(channel)) {
            onComplete?.invoke(channel)
            return
        }
        val epgUrl = channel.epgUrl?.takeIf { it.isNotEmpty() } ?: run {
            onComplete?.invoke(channel)
            return
        }
        val fullUrl = buildFullEpgUrl(epgUrl)
        // Only presence is checked here, not age, so any cached entry returns immediately without
        // a request.
        if (epgCache.containsKey(fullUrl)) {
            onComplete?.invoke(channel)
            return
        }
        // En backoff: no pedir la red y avisar al instante.
        if (shouldSkipEpgNetwork(fullUrl)) {
            onComplete?.invoke(channel)
            return
        }
        // Fast path: while holding the lock, a URL already in flight gets this callback queued
        // instead of a second request.
        if (onComplete != null) {
            synchronized(pendingDownloadCallbacks) {
                if (fullUrl in inFlightEpgUrls) {
                    pendingDownloadCallbacks.getOrPut(fullUrl) { mutableListOf() }.add { onComplete(channel) }
                    return
                }
            }
        }
        // The set's add is atomic, so if two callers pass the check above at the same moment, only
        // one wins; the loser queues its callback and returns.
        if (!inFlightEpgUrls.add(fullUrl)) {
            if (onComplete != null) {
                synchronized(pendingDownloadCallbacks) {
                    pendingDownloadCallbacks.getOrPut(fullUrl) { mutableListOf() }.add { onComplete(channel) }
                }
            }
            return
        }
        downloadScope.launch {
            try {
                // Holds one of at most 8 permits around the request and parse, so a burst of
                // channels cannot open unlimited connections.
                epgDownloadSemaphore.withPermit {
                    try {
                        val response = epgApi.getEpgXml(fullUrl)
                        // On an HTTP error, the backoff is recorded and any database copy is
                        // loaded into memory so readers still get data.
                        if (!response.isSuccessful) {
                            noteEpgHttpFailure(fullUrl, response.code())
                            tryRestoreEpgFromDb(fullUrl)
                        } else response.body()?.use { body ->
                            val zone = ZonedDateTime.now()
                            // Window bounds: if it is 15:40 local time, epochStart is today's
                            // local midnight and epochEnd is midnight EPG_WINDOW_DAYS days later,
                            // both in epoch milliseconds.
                            val epochStart = zone.toLocalDate().atStartOfDay(zone.zone).toInstant().toEpochMilli()
                            val epochEnd = zone.toLocalDate().atStartOfDay(zone.zone).plusDays(EPG_WINDOW_DAYS).toInstant().toEpochMilli()
                            val programmes = EpgXmlParser.parseStream(body.byteStream(), epochStart, epochEnd)
                            putEpgToMemory(fullUrl, programmes)
                            // A failed database write is ignored; the memory copy set just before
                            // stays in place.
                            runCatching {
                                cacheDao.upsert(CacheEntity("epg_$fullUrl", gson.toJson(programmes)))
                            }
                        }
                    } catch (_: Exception) {
                        tryRestoreEpgFromDb(fullUrl)
                    }
                }
            } finally {
                // The URL leaves the in-flight set before the queue is drained, so a call arriving
                // after this point starts a fresh download.
                inFlightEpgUrls.remove(fullUrl)
                val queued = synchronized(pendingDownloadCallbacks) {
                    pendingDownloadCallbacks.remove(fullUrl)
                }
                // Each queued callback receives the channel of its own call. All callbacks run on
                // the IO dispatcher and fire on success, failure and backoff alike.
                queued?.forEach { cb -> cb(channel) }
                onComplete?.invoke(channel)
            }
        }
    }

    /**
     * A 404 always resets the backoff deadline to now plus EPG_HTTP_FAIL_UNTIL_MS and logs once
     * per URL. Any other failure code sets a deadline only if none is stored, so repeated failures
     * do not push an existing deadline further out.
     */
    private fun noteEpgHttpFailure(fullUrl: String, httpCode: Int) {
        // 404 = URL EPG inválida o inexistente: no insistir durante 30 min.
        if (httpCode == HttpURLConnection.HTTP_NOT_FOUND) {
            epgNetworkBackoffUntilMs[fullUrl] = System.currentTimeMillis() + EPG_HTTP_FAIL_UNTIL_MS
            if (!epg404LoggedUrls.add(fullUrl)) return
            // Uses capture group 1 of EPG_URL_ID_REGEX for the log line, or "?" when the URL does
            // not match.
            val channelCode = EPG_URL_ID_REGEX.find(fullUrl)?.groupValues?.getOrNull(1) ?: "?"
            Log.w("EpgRepository", "EPG HTTP 404 ch=$channelCode url=$fullUrl")
            return
        }
        epgNetworkBackoffUntilMs.putIfAbsent(fullUrl, System.currentTimeMillis() + EPG_HTTP_FAIL_UNTIL_MS)
    }

    /**
     * Returns true while the stored deadline is in the future; once it has passed, the entry is
     * removed so the next call goes to the network.
     */
    private fun shouldSkipEpgNetwork(fullUrl: String): Boolean {
        val until = epgNetworkBackoffUntilMs[fullUrl] ?: return false
        if (System.currentTimeMillis() < until) return true
        epgNetworkBackoffUntilMs.remove(fullUrl)
        return false
    }

    /** Compara `programme.channel` con el id, el nombre, el id de la epg_url o el nombre mostrado del canal. */
    private fun programmeMatchesChannel(
        programme: EpgProgramme,
        channel: Channel,
        channelIdToDisplayName: Map<String, String>
    ): Boolean {
        // The checks run in order: programme channel equals the numeric channelId as text, equals
        // the channel name ignoring case, equals the id taken from the epg_url, or maps to a
        // display name equal to the channel name. For example, " La1 " trims to "La1" and matches
        // a channel named "LA1".
        val programmeChannel = programme.channel.orEmpty().trim()
        if (programmeChannel.isEmpty()) return false
        val channelNameTrim = channel.name.orEmpty().trim()
        if (programmeChannel == channel.channelId.toString()) return true
        if (programmeChannel.equals(channelNameTrim, ignoreCase = true)) return true
        val urlId = channel.epgUrl?.let { url ->
            EPG_URL_ID_REGEX.find(url)?.groupValues?.getOrNull(1)
        }
        if (urlId != null && programmeChannel == urlId) return true
        val display = channelIdToDisplayName[programmeChannel]?.trim()
        if (!display.isNullOrEmpty() && display.equals(channelNameTrim, ignoreCase = true)) return true
        return false
    }

    /**
     * With an empty map, the display-name check in the full overload can never match.
     */
    private fun programmeMatchesChannel(p: EpgProgramme, channel: Channel): Boolean =
        programmeMatchesChannel(p, channel, emptyMap())

    /**
     * Anything starting with "http", https included, is used as is. Otherwise the base URL, with
     * trailing slashes stripped, is joined with a single slash, so a base ending in "/" plus
     * "epg/a.xml" gives base/epg/a.xml.
     */
    private fun buildFullEpgUrl(epgUrl: String): String =
        if (epgUrl.startsWith("http")) epgUrl
        else "${baseUrl.trimEnd('/')}/$epgUrl"

    private fun channelHasEpgUrl(channel: Channel): Boolean = !channel.epgUrl.isNullOrBlank()

    /**
     * A programme whose conversion throws is dropped instead of failing the whole list.
     */
    private fun programmesToInfos(programmes: List<EpgProgramme>): List<EpgProgramInfo> =
        programmes.mapNotNull { p ->
            try {
                EpgProgramInfo.fromEpgProgramme(p)
            } catch (_: Exception) {
                null
            }
        }

    private fun sortPrograms(programs: List<EpgProgramInfo>): List<EpgProgramInfo> =
        programs.sortedWith(StartTimeComparator())

    private fun programmesToSortedInfos(programmes: List<EpgProgramme>): List<EpgProgramInfo> =
        sortPrograms(programmesToInfos(programmes))

    /**
     * Stamps the entry with the current time and removes both the URL-level derived list and every
     * per-channel list keyed "fullUrl|channelId", so readers rebuild from the new programmes.
     */
    private fun putEpgToMemory(fullUrl: String, programmes: List<EpgProgramme>) {
        val now = System.currentTimeMillis()
        epgCache[fullUrl] = CachedEpg(programmes, now)
        programInfoCache.remove(fullUrl)
        programInfoCache.keys.removeIf { it.startsWith("$fullUrl|") }
    }

    /**
     * Suspending variant: fails with a Result only for a missing or empty epg_url. Backoff, HTTP
     * errors, a null body and other exceptions all end in success. It ignores the memory cache,
     * the in-flight set and the semaphore.
     */
    suspend fun downloadEpgForChannel(channel: Channel): Result<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            if (!channelHasEpgUrl(channel)) {
                error("Canal sin epg_url")
            }
            val epgUrl = channel.epgUrl!!.takeIf { it.isEmpty().not() } ?: error("epg_url vacío")
            val fullUrl = buildFullEpgUrl(epgUrl)
            if (shouldSkipEpgNetwork(fullUrl)) return@runCatching
            try {
                val response = epgApi.getEpgXml(fullUrl)
                if (!response.isSuccessful) {
                    noteEpgHttpFailure(fullUrl, response.code())
                    tryRestoreEpgFromDb(fullUrl)
                    return@runCatching
                }
                val body = response.body() ?: return@runCatching
                val zone = ZonedDateTime.now()
                val epochStart = zone.toLocalDate().atStartOfDay(zone.zone).toInstant().toEpochMilli()
                val epochEnd = zone.toLocalDate().atStartOfDay(zone.zone).plusDays(EPG_WINDOW_DAYS).toInstant().toEpochMilli()
                val programmes = body.use { EpgXmlParser.parseStream(it.byteStream(), epochStart, epochEnd) }

                putEpgToMemory(fullUrl, programmes)
                runCatching {
                    cacheDao.upsert(CacheEntity("epg_$fullUrl", gson.toJson(programmes)))
                }
            } catch (e: Exception) {
                tryRestoreEpgFromDb(fullUrl)
                // The rethrow happens inside the outer runCatching, which catches it, so a
                // cancelled call surfaces as a failed Result instead of propagating.
                if (e is CancellationException) throw e
            }
        }
    }

    /**
     * Same fetch, parse and store sequence as the other download paths. Every exception,
     * cancellation included, ends in a database restore instead of propagating.
     */
    private suspend fun downloadAndCacheEpgTwoDayWindow(fullUrl: String) {
        if (shouldSkipEpgNetwork(fullUrl)) return
        try {
            val response = epgApi.getEpgXml(fullUrl)
            if (!response.isSuccessful) {
                noteEpgHttpFailure(fullUrl, response.code())
                tryRestoreEpgFromDb(fullUrl)
                return
            }
            val body = response.body() ?: return
            body.use { b ->
                val zone = ZonedDateTime.now()
                val epochStart = zone.toLocalDate().atStartOfDay(zone.zone).toInstant().toEpochMilli()
                val epochEnd = zone.toLocalDate().atStartOfDay(zone.zone).plusDays(EPG_WINDOW_DAYS).toInstant().toEpochMilli()
                val programmes = EpgXmlParser.parseStream(b.byteStream(), epochStart, epochEnd)
                putEpgToMemory(fullUrl, programmes)
                runCatching {
                    cacheDao.upsert(CacheEntity("epg_$fullUrl", gson.toJson(programmes)))
                }
            }
        } catch (_: Exception) {
            tryRestoreEpgFromDb(fullUrl)
        }
    }

    /**
     * Reads the same "epg_"-prefixed key that the download paths upsert. Restored programmes are
     * stamped with the current time, so they count as fresh for a full CACHE_TTL_MS. JSON that
     * fails to parse is ignored.
     */
    private suspend fun tryRestoreEpgFromDb(fullUrl: String) {
        val cached = cacheDao.getByKey("epg_$fullUrl")?.value ?: return
        runCatching {
            val programmes: List<EpgProgramme>? = gson.fromJson(cached, epgProgrammeListType)
            if (programmes != null) putEpgToMemory(fullUrl, programmes)
        }
    }

    /**
     * Memory maps are cleared unconditionally; only the database delete is wrapped in the Result.
     * Backoff deadlines, the in-flight set and the 404 log set are kept.
     */
    suspend fun clearCache(): Result<Unit> = withContext(Dispatchers.IO) {
        epgCache.clear()
        currentNextCache.clear()
        programInfoCache.clear()
        runCatching {
            cacheDao.deleteLike("epg_%")
        }
    }

    /** Si el canal tiene EPG en BD, garantiza que esté en memoria. */
    suspend fun ensureEpgInMemory(channel: Channel): Boolean = withContext(Dispatchers.IO) {
        // Any cached entry counts as present, whatever its age. Otherwise the database copy is
        // loaded, and false is returned if there is none or if it cannot be parsed.
        val epgUrl = channel.epgUrl ?: return@withContext false
        val fullUrl = buildFullEpgUrl(epgUrl)
        if (epgCache.containsKey(fullUrl)) return@withContext true
        val cached = cacheDao.getByKey("epg_$fullUrl")?.value ?: return@withContext false
        runCatching {
            val programmes: List<EpgProgramme> = gson.fromJson(cached, epgProgrammeListType)
            putEpgToMemory(fullUrl, programmes)
            true
        }.getOrDefault(false)
    }

    /** Una sola petición EPG (puede ser lenta): obtiene actual y siguiente. */
    suspend fun fetchCurrentAndNextForChannel(channel: Channel): EpgCurrentNextResult = withContext(Dispatchers.IO) {
        // Uses the memory copy only while it is within CACHE_TTL_MS. Otherwise it makes one
        // request, without consulting the backoff.
        val epgUrl = channel.epgUrl ?: return@withContext EpgCurrentNextResult(null, null)
        val fullUrl = buildFullEpgUrl(epgUrl)
        var programmes: List<EpgProgramme>? = null
        val mem = epgCache[fullUrl]
        if (mem != null && (System.currentTimeMillis() - mem.fetchedAtMillis) <= CACHE_TTL_MS) {
            programmes = mem.programmes
        }
        if (programmes == null) {
            runCatching<Unit> {
                val response = epgApi.getEpgXml(fullUrl)
                if (!response.isSuccessful) {
                    noteEpgHttpFailure(fullUrl, response.code())
                    tryRestoreEpgFromDb(fullUrl)
                    // After a restore, the entry is reread with the same age check; a restored
                    // entry always passes, because it was just stamped.
                    programmes = epgCache[fullUrl]
                        ?.takeIf { (System.currentTimeMillis() - it.fetchedAtMillis) <= CACHE_TTL_MS }
                        ?.programmes
                } else {
                    // A successful response with no body leaves programmes null, so the result
                    // below has both fields null.
                    val body = response.body() ?: return@runCatching
                    val zone = ZonedDateTime.now()
                    val epochStart = zone.toLocalDate().atStartOfDay(zone.zone).toInstant().toEpochMilli()
                    val epochEnd = zone.toLocalDate().atStartOfDay(zone.zone).plusDays(EPG_WINDOW_DAYS).toInstant().toEpochMilli()
                    val list = body.use { EpgXmlParser.parseStream(it.byteStream(), epochStart, epochEnd) }
                    putEpgToMemory(fullUrl, list)
                    programmes = list
                    runCatching {
                        cacheDao.upsert(CacheEntity("epg_$fullUrl", gson.toJson(list)))
                    }
                }
            }.getOrElse {
                // Runs on any thrown exception from the request or the parse, with the same
                // restore and reread as the HTTP-error branch.
                tryRestoreEpgFromDb(fullUrl)
                programmes = epgCache[fullUrl]
                    ?.takeIf { (System.currentTimeMillis() - it.fetchedAtMillis) <= CACHE_TTL_MS }
                    ?.programmes
            }
        }
        val list = programmes ?: return@withContext EpgCurrentNextResult(null, null)
        val ours = list.filter { programmeMatchesChannel(it, channel, emptyMap()) }
        val now = System.currentTimeMillis()
        // Current is the first playing programme in feed order. Next is the earliest strictly
        // future start: at 10:00, starts of 09:30, 10:30 and 11:00 give 10:30. A null start counts
        // as 0, so it is never next.
        val currentRaw = ours.firstOrNull { it.isCurrentlyPlaying }
        val nextRaw = ours
            .filter { (it.startTimeMillis ?: 0L) > now }
            .minByOrNull { it.startTimeMillis ?: 0L }
        EpgCurrentNextResult(currentRaw, nextRaw)
    }

    /**
     * Actual y siguiente programa desde la cache en memoria.
     */
    fun getCachedCurrentAndNext(channel: Channel): EpgCurrentNextResult? {
        // Returns null, not an empty result, when the channel has no URL or no fresh memory copy.
        // A stale epgCache entry is left in place here.
        val epgUrl = channel.epgUrl ?: return null
        val fullUrl = buildFullEpgUrl(epgUrl)
        currentNextCache[fullUrl]?.let { cached ->
            if (System.currentTimeMillis() < cached.expiryAtMillis) return cached.result
            currentNextCache.remove(fullUrl)
        }
        val mem = epgCache[fullUrl] ?: return null
        if (System.currentTimeMillis() - mem.fetchedAtMillis > CACHE_TTL_MS) return null
        val ours = mem.programmes.filter { programmeMatchesChannel(it, channel) }
        val now = System.currentTimeMillis()
        val current = ours.firstOrNull { it.isCurrentlyPlaying }
        val next = ours
            .filter { (it.startTimeMillis ?: 0L) > now }
            .minByOrNull { it.startTimeMillis ?: 0L }
        return EpgCurrentNextResult(current, next)
    }

    fun getCachedCurrentProgram(channel: Channel): EpgProgramInfo? {
        val programs = getCachedProgramsForChannel(channel)
        // Falls back to the first entry of the sorted list when no programme is marked current.
        return programs.firstOrNull { it.isCurrent } ?: programs.firstOrNull()
    }

    /**
     * Returns the whole feed, unfiltered and sorted, cached under the bare URL key. An expired
     * entry is evicted along with that key.
     */
    fun getCachedProgramsByUrl(fullEpgUrl: String): List<EpgProgramInfo> {
        val mem = epgCache[fullEpgUrl] ?: return emptyList()
        if (System.currentTimeMillis() - mem.fetchedAtMillis > CACHE_TTL_MS) {
            epgCache.remove(fullEpgUrl)
            programInfoCache.remove(fullEpgUrl)
            return emptyList()
        }
        programInfoCache[fullEpgUrl]?.let { return it }
        val list = programmesToSortedInfos(mem.programmes)
        programInfoCache[fullEpgUrl] = list
        return list
    }

    fun getCachedProgramsForChannel(channel: Channel): List<EpgProgramInfo> {
        val epgUrl = channel.epgUrl ?: return emptyList()
        if (epgUrl.isEmpty()) return emptyList()
        val fullUrl = buildFullEpgUrl(epgUrl)
        // The per-channel key adds channelId after a "|" so that putEpgToMemory can drop every
        // channel's list for a URL by prefix.
        val key = "$fullUrl|${channel.channelId}"
        val mem = epgCache[fullUrl] ?: return emptyList()
        if (System.currentTimeMillis() - mem.fetchedAtMillis > CACHE_TTL_MS) {
            epgCache.remove(fullUrl)
            programInfoCache.keys.removeIf { it.startsWith("$fullUrl|") }
            return emptyList()
        }
        programInfoCache[key]?.let { return it }
        val all = mem.programmes
        val ours = all.filter { programmeMatchesChannel(it, channel) }
        // If no programme matches the channel, the entire feed is used, so a channel whose
        // identifiers match nothing still shows every programme from its URL.
        val result = programmesToSortedInfos(ours.ifEmpty { all })
        programInfoCache[key] = result
        return result
    }

    /**
     * Counts entries of any age.
     */
    val isCacheEmpty: Boolean get() = epgCache.isEmpty()

    /**
     * Fetches sequentially in one background coroutine, without the semaphores or the in-flight
     * set. Channels that share a URL each make their own request unless a backoff is active.
     */
    fun prefetchEpgForChannels(channels: List<Channel>) {
        val needEpg = channels.filter { channelHasEpgUrl(it) }
        if (needEpg.isEmpty()) return
        downloadScope.launch {
            for (channel in needEpg) {
                try {
                    downloadAndCacheEpgTwoDayWindow(buildFullEpgUrl(channel.epgUrl!!))
                } catch (e: Exception) {
                    if (e is CancellationException) throw e
                }
            }
        }
    }

    /**
     * fetchedAtMillis is the time the entry was placed in memory, whether from the network or the
     * database; every TTL check measures age from it.
     */
    private data class CachedEpg(
        val programmes: List<EpgProgramme>,
        val fetchedAtMillis: Long
    )

    /**
     * expiryAtMillis is an absolute epoch time; the entry is valid while the current time is below
     * it.
     */
    private data class CachedCurrentNext(
        val result: EpgCurrentNextResult,
        val expiryAtMillis: Long
    )
}
