package com.obtatro.app.data.repository

/**
 * Cache keys; the time key pairs with the categories list key.
 */
private const val CACHE_KEY_VOD_CATEGORIES = "vod_categories"

private const val CACHE_KEY_VOD_CATEGORIES_TIME = "vod_categories_time"

private const val CACHE_KEY_VOD_PWD_PREFIX = "vod_pwd_"
