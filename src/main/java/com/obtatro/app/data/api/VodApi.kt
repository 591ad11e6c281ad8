package com.obtatro.app.data.api

import com.obtatro.app.data.model.vod.VodCategory
import com.obtatro.app.data.model.vod.VodCategoryTags
import com.obtatro.app.data.model.vod.VodContent
import com.obtatro.app.data.model.vod.VodContentPage
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Video on demand, as JSON. Pages are numbered from 0.
 */
interface VodApi {
    @GET("vod/categories")
    suspend fun getCategories(): Response<List<VodCategory>>

    @GET("vod/categories/{id}")
    suspend fun getCategory(@Path("id") categoryId: Long): Response<VodCategory>

    /** A locked category answers 403 unless [accessPassword] is its password. */
    @GET("vod/categories/{id}/contents")
    suspend fun getCategoryContents(
        @Path("id") categoryId: Long,
        @Query("page") page: Int,
        @Query("size") size: Int,
        @Query("accessPassword") accessPassword: String?
    ): Response<VodContentPage>

    @GET("vod/contents/{id}")
    suspend fun getContent(@Path("id") contentId: Long): Response<VodContent>

    @GET("vod/categories/{id}/latest-updates")
    suspend fun getLatestUpdates(@Path("id") categoryId: Long, @Query("page") page: Int, @Query("size") size: Int): Response<VodContentPage>

    @GET("vod/categories/{id}/latest-releases")
    suspend fun getLatestReleases(@Path("id") categoryId: Long, @Query("page") page: Int, @Query("size") size: Int): Response<VodContentPage>

    @GET("vod/categories/{id}/hot")
    suspend fun getHotRecommendations(@Path("id") categoryId: Long, @Query("page") page: Int, @Query("size") size: Int): Response<VodContentPage>

    @GET("vod/top-rated")
    suspend fun getTopRated(
        @Query("categoryId") categoryId: Long?,
        @Query("minRating") minRating: Float?,
        @Query("includeAi") includeAi: Boolean,
        @Query("limit") limit: Int
    ): Response<VodContentPage>

    /** [keyword] is matched against the initial letters of the names. */
    @GET("vod/search")
    suspend fun searchContents(
        @Query("keyword") keyword: String,
        @Query("categoryId") categoryId: Long?,
        @Query("page") page: Int,
        @Query("size") size: Int
    ): Response<VodContentPage>

    /** A null filter matches everything. */
    @GET("vod/filter")
    suspend fun filterContents(
        @Query("categoryId") categoryId: Int?,
        @Query("type") type: String?,
        @Query("year") year: String?,
        @Query("region") region: String?,
        @Query("page") page: Int,
        @Query("size") size: Int
    ): Response<VodContentPage>

    @GET("vod/categories/{id}/tags")
    suspend fun getCategoryTags(@Path("id") categoryId: Int): Response<VodCategoryTags>

    @GET("vod/categories/{id}/subcategory")
    suspend fun getSubcategoryContents(
        @Path("id") categoryId: Long,
        @Query("name") subcategoryName: String,
        @Query("page") page: Int,
        @Query("size") size: Int
    ): Response<VodContentPage>
}
