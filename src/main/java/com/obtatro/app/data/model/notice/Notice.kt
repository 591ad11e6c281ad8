package com.obtatro.app.data.model.notice

data class Notice(
    val id: Int,
    val content: String
)
