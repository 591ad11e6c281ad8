package com.obtatro.app.data.model.vod

import java.io.Serializable

/**
 * A movie or series. [url] is the single-file address, optionally prefixed by "<episode number>/";
 * a series lists its [episodes].
 */
data class VodContent(
    val id: Long,
    val name: String,
    val rating: Float? = null,
    val year: String? = null,
    val type: String? = null,
    val region: String? = null,
    val director: String? = null,
    val actors: String? = null,
    val plot: String? = null,
    val hasEpisodes: Boolean? = null,
    val episodes: List<Episode>? = null,
    val url: String? = null,
    val coverImage: String? = null,
    val logo: String? = null,
    val isAiGenerated: Boolean = false
) : Serializable
