package com.obtatro.app.data.model.vod

/**
 * The filter values of a category: types, regions and years.
 */
data class VodCategoryTags(
    val typeTagList: List<String> = emptyList(),
    val regionTagList: List<String> = emptyList(),
    val yearTagList: List<String> = emptyList()
)
