/*
 * Finds the current and next programme for one channel. It looks first in the full EPG cache while
 * that is fresh, then in a short-lived current/next cache, and only then on the network. A network
 * result is parsed in streaming form for just those two entries, and it is cached even when
 * parsing fails. Null means no EPG URL, a skipped or failed HTTP call, an empty body, or an
 * exception. Cancellation is rethrown.
 */
package com.obtatro.app.data.repository

import com.obtatro.app.data.model.epg.EpgCurrentNextResult
import com.obtatro.app.data.model.epg.EpgProgramme
import com.obtatro.app.data.model.live.Channel
import java.io.IOException
import kotlinx.coroutines.CancellationException
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import org.xmlpull.v1.XmlPullParserFactory
import unnamed.EpgXmlParser

internal suspend fun EpgRepository.fetchCurrentAndNextForChannel(channel: Channel): EpgCurrentNextResult? {
    val epgUrl = channel.epgUrl?.takeIf { it.isNotEmpty() } ?: return null
    val fullUrl = buildFullEpgUrl(epgUrl)

    // Gives the full cache a chance to be filled before it is read.
    ensureEpgInMemory(channel)
    var cached = epgCache[fullUrl]
    // An entry exactly EPG_CACHE_MAX_AGE_MS old still counts as fresh.
    if (cached != null && (System.currentTimeMillis() - cached.fetchedAtMillis) <= EPG_CACHE_MAX_AGE_MS) {
        val matching = cached.programmes.filter { programmeMatchesChannel(it, channel) }
        val now = System.currentTimeMillis()
        val current = matching.firstOrNull { it.isCurrentlyPlaying }
        // Next is the earliest start after now. Example: starts at now+10 min and now+40 min give
        // the one at now+10 min.
        val nextEntry = matching.filter { it.startTimeMillis != null && it.startTimeMillis!! > now }.minByOrNull { it.startTimeMillis!! }
        return EpgCurrentNextResult(current, nextEntry)
    }
    // A stale full entry is dropped so the next call does not check it again.
    if (cached != null && (System.currentTimeMillis() - cached.fetchedAtMillis) > EPG_CACHE_MAX_AGE_MS) epgCache.remove(fullUrl)

    val nextCache = currentNextCache[fullUrl]
    // Expiry is an absolute time, set below as fetch time plus CURRENT_NEXT_TTL_MS.
    if (nextCache != null && System.currentTimeMillis() < nextCache.expiryAtMillis) {
        return nextCache.result
    }
    if (nextCache != null) currentNextCache.remove(fullUrl)

    // Respects the failure back-off kept by the repository for this URL.
    if (shouldSkipEpgNetwork(fullUrl)) return null

    // Binds the channel so the parser receives only the programme and its channel-id map.
    val matcher = { programme: EpgProgramme, channelIds: Map<String, String> -> programmeMatchesChannel(programme, channel, channelIds) }

    return try {
        val response = epgApi.getEpgXml(fullUrl)
        if (!response.isSuccessful) {
            // Records the failure so shouldSkipEpgNetwork can hold off later requests to this URL.
            noteEpgHttpFailure(fullUrl, response.code())
            return null
        }

        // A missing body returns null and caches nothing.
        val body = response.body() ?: return null
        body.use { responseBody ->
            val result = try {
                val factory = XmlPullParserFactory.newInstance()
                val parser: XmlPullParser = factory.newPullParser()
                parser.setInput(responseBody.byteStream(), "UTF-8")
                EpgXmlParser.parseCurrentNext(parser, matcher)
            } catch (_: XmlPullParserException) {
                // A parse or read error is cached as an empty result, so the URL is not requested
                // again until the TTL ends.
                EpgCurrentNextResult(null, null)
            } catch (_: IOException) {
                EpgCurrentNextResult(null, null)
            }
            currentNextCache[fullUrl] = CachedCurrentNext(result, System.currentTimeMillis() + CURRENT_NEXT_TTL_MS)
            result
        }
    } catch (e: Exception) {
        // Cancellation is passed on, so the caller stops instead of going on with no data.
        if (e is CancellationException) throw e
        null
    }
}
