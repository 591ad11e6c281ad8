/*
 * Loads any stored EPG into memory for each channel with an EPG URL. Then it starts one background
 * download per distinct URL that is not cached, not in failure back-off, and not already being
 * fetched.
 */
package com.obtatro.app.data.repository

import com.obtatro.app.data.model.live.Channel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal suspend fun EpgRepository.prefetchEpgForChannels(scope: CoroutineScope, channels: List<Channel>) {
    val channelsWithUrl = channels.filter { !it.epgUrl.isNullOrBlank() }
    if (channelsWithUrl.isEmpty()) return

    for (ch in channelsWithUrl) {
        ensureEpgInMemory(ch)
    }
    for (ch in channelsWithUrl) {
        // The URL is trimmed here, but the fetch path for a single channel uses epgUrl untrimmed.
        val epgUrl = ch.epgUrl?.trim() ?: ""
        val fullUrl = buildFullEpgUrl(epgUrl)
        if (epgCache.containsKey(fullUrl)) continue
        if (shouldSkipEpgNetwork(fullUrl)) continue
        // A false result means the URL is already marked. Duplicate URLs in the list or across
        // calls therefore launch only one download; prefetchEpgUrl clears the mark.
        if (!inFlightEpgUrls.add(fullUrl)) continue
        scope.launch {
            prefetchEpgUrl(fullUrl)
        }
    }
}
