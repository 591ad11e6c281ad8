package com.obtatro.app.data.model.vod

import java.io.Serializable

data class Episode(
    val episodeNumber: Int,
    val url: String? = null
) : Serializable {
    /** The address to play, or "" when the episode has none. */
    fun resolvedPlayUrl(): String = url?.trim().orEmpty()
}
