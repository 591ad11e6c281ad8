package com.obtatro.app.data.api

import com.obtatro.app.data.model.live.LiveCategoriesResponse
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Url

/**
 * Live categories and each category's channels, as XML (read by LiveCategoriesParser).
 */
interface LiveApi {
    @GET("live/categories.xml")
    suspend fun getLiveCategories(): Response<LiveCategoriesResponse>

    /** [xmlUrl] is a category's `xmlUrl`, relative to the base URL or absolute. */
    @GET
    suspend fun getCategoryChannelsByUrl(@Url xmlUrl: String): Response<LiveCategoriesResponse>
}
