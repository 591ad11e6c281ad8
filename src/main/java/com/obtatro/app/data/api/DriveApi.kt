package com.obtatro.app.data.api

import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * The device report: the serial number and the public IP address.
 */
interface DriveApi {
    @FormUrlEncoded
    @POST("drive/report")
    suspend fun reportDrive(
        @Field("serialNumber") serialNumber: String,
        @Field("ipAddress") ipAddress: String
    ): Response<ResponseBody>
}
