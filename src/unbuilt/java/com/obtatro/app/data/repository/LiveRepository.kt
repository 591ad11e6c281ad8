package com.obtatro.app.data.repository

import com.obtatro.app.data.model.live.Channel
import com.obtatro.app.data.model.live.ChannelsWrapper
import com.obtatro.app.data.model.live.LiveCategory
import unnamed.UrlDecryptor

/**
 * Сервис загрузки live-контента (категории и каналы).
 */
private const val CACHE_KEY_LIVE_CATEGORIES = "live_categories"
private const val CACHE_KEY_LIVE_CAT_PREFIX = "live_cat_"

/**
 * All category fields are copied as they are; only channel URLs change.
 */
internal fun healLiveCategory(cat: LiveCategory): LiveCategory =
    LiveCategory(
        cat.id, cat.name, cat.xmlUrl, cat.hasPassword, cat.password,
        ChannelsWrapper(cat.channels.map { c: Channel ->
            val h = UrlDecryptor.decodeStreamUrl(c.url)
            // An empty decode result keeps the channel's original URL.
            if (h.isNotEmpty()) c.copy(url = h) else c
        })
    )
