/*
 * Constants shared by the EPG repository code: cache freshness limit, download window length,
 * HTTP-failure wait, and how long a current/next result stays valid.
 */
package com.obtatro.app.data.repository

private const val CACHE_KEY_EPG_PREFIX = "epg_"
internal val EPG_URL_ID_REGEX = Regex("""/(\d+)\.xml""")
internal const val EPG_CACHE_MAX_AGE_MS = 24 * 60 * 60 * 1000L
internal const val EPG_WINDOW_DAYS = 2L
private const val EPG_HTTP_FAIL_BACKOFF_MS = 24 * 60 * 60 * 1000L
internal const val EPG_HTTP_FAIL_UNTIL_MS = 30 * 60 * 1000L
internal const val CURRENT_NEXT_TTL_MS = 90_000L
