/*
 * An authentication reply mapped by Gson through SerializedName keys. remainingDays is nullable.
 */
package com.obtatro.app.data.model.auth

import com.google.gson.annotations.SerializedName

data class AuthResponse(
    @SerializedName("status") val status: String,
    @SerializedName("message") val message: String,
    @SerializedName("remainingDays") val remainingDays: Long?
)
