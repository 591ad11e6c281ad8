/*
 * Holds a list of live categories, which defaults to null.
 */
package com.obtatro.app.data.model.live

class LiveCategoriesResponse(
    var categories: List<LiveCategory>? = null
)
