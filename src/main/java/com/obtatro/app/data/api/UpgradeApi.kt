package com.obtatro.app.data.api

import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.GET

/**
 * The upgrade list, as XML (read by UpgradeParser).
 */
interface UpgradeApi {
    @GET("upgrade.xml")
    suspend fun getUpgradeInfo(): Response<ResponseBody>
}
