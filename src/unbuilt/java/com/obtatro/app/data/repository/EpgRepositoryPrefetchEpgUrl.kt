/*
 * Downloads one EPG URL under the shared bulk-fetch semaphore, and the finally block clears its
 * in-flight mark afterwards.
 */
package com.obtatro.app.data.repository

import kotlinx.coroutines.sync.withPermit

internal suspend fun EpgRepository.prefetchEpgUrl(fullUrl: String) {
    try {
        epgBulkFetchSemaphore.withPermit {
            downloadAndCacheEpgTwoDayWindow(fullUrl)
        }
    } finally {
        inFlightEpgUrls.remove(fullUrl)
    }
}
