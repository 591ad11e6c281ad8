package com.obtatro.app.data.repository

/**
 * The licence server's answer to an authorization code.
 */
sealed class AuthResult {
    data class Success(val message: String, val remainingDays: Long) : AuthResult()

    data class Error(val message: String) : AuthResult()
}
