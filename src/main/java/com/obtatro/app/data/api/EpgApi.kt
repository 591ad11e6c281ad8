package com.obtatro.app.data.api

import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Streaming
import retrofit2.http.Url

/**
 * A channel's programme guide (XMLTV), streamed into EpgXmlParser.
 */
interface EpgApi {
    @Streaming
    @GET
    suspend fun getEpgXml(@Url url: String): Response<ResponseBody>
}
