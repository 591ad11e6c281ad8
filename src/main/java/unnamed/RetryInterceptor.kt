/*
 * OkHttp interceptor that retries a request in place on IOException, blocking the calling thread
 * between attempts.
 */
package unnamed

import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Repeats a call that failed with an I/O error up to [maxRetries] more times, [retryDelayMs] apart;
 * the last error is thrown. HTTP error answers are returned as they are.
 */
class RetryInterceptor(
    private val maxRetries: Int,
    private val retryDelayMs: Long
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        var attempt = 0
        while (true) {
            try {
                return chain.proceed(chain.request())
            } catch (e: IOException) {
                // With maxRetries 2 the request runs at most three times; a canceled call stops
                // retrying at once, and maxRetries 0 means no retry.
                if (attempt >= maxRetries || chain.call().isCanceled()) throw e
                attempt++
                Thread.sleep(retryDelayMs)
            }
        }
    }
}
