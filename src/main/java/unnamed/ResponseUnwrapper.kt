/*
 * Turns a Retrofit response into a Kotlin Result, and the extension at the end lets any response
 * call it directly.
 */
package unnamed

import retrofit2.Response

/**
 * A Retrofit response as a Result: its body when the call succeeded with one, else a failure whose
 * message starts with [errorMessage].
 */
object ResponseUnwrapper {
    fun <T> unwrap(response: Response<T>, errorMessage: String): Result<T> {
        val body = response.body()
        // A successful call with a null body, such as HTTP 204, still counts as a failure.
        return if (response.isSuccessful && body != null) {
            Result.success(body)
        } else {
            Result.failure(Exception("$errorMessage: HTTP ${response.code()}"))
        }
    }
}

fun <T> Response<T>.unwrap(errorMessage: String): Result<T> = ResponseUnwrapper.unwrap(this, errorMessage)
