package com.obtatro.app.data.api

import com.obtatro.app.data.model.notice.Notice
import retrofit2.Response
import retrofit2.http.GET

interface NoticeApi {
    @GET("notices")
    suspend fun getNotices(): Response<List<Notice>>
}
