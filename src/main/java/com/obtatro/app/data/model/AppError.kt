/*
 * A sealed set of error kinds that each carry a message. Only ApiError adds a code, and a when
 * over AppError can be exhaustive.
 */
package com.obtatro.app.data.model

sealed class AppError {
    data class NetworkError(val message: String) : AppError()
    data class ApiError(val code: String, val message: String) : AppError()
    data class AuthError(val message: String) : AppError()
    data class PlayerError(val message: String) : AppError()
    data class UnknownError(val message: String) : AppError()
}
