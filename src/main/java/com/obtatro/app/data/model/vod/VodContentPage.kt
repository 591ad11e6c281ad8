package com.obtatro.app.data.model.vod

/**
 * One page of contents; [last] is true on the final page.
 */
data class VodContentPage(
    val content: List<VodContent> = emptyList(),
    val last: Boolean = false
)
