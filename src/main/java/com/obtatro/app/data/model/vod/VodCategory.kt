package com.obtatro.app.data.model.vod

import java.io.Serializable

/**
 * A VOD category; a non-empty password locks its contents.
 */
data class VodCategory(
    val id: Long,
    val name: String,
    val password: String? = null
) : Serializable
