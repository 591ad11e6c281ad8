/*
 * Holds an API error code and message, with an optional request id.
 */
package com.obtatro.app.data.model

data class ApiError(
    val code: String,
    val message: String,
    val requestId: String? = null,
)
